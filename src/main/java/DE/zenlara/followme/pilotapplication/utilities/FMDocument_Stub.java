/*
 * Client-side proxy implementing Document: each method opens a call on the remote reference with
 * its operation number and the interface hash, sends any argument, invokes, then reads the typed
 * result. Remote exceptions pass through unchanged, other failures become UnexpectedException, and
 * marshaling faults become MarshalException or UnmarshalException. The operation table and hash
 * mirror those in FMDocument_Skel, and both must agree for calls to dispatch.
 */
package DE.zenlara.followme.pilotapplication.utilities;

import DE.zenlara.followme.useraccess.Document;

import java.io.InputStream;
import java.rmi.Remote;


public final class FMDocument_Stub extends java.rmi.server.RemoteStub
  implements Document, Remote
{
  /**
   * Indices 0 to 3 are the operation numbers passed to newCall below.
   */
  private static java.rmi.server.Operation[] operations = new java.rmi.server.Operation[] {
    new java.rmi.server.Operation("java.io.InputStream getExternalRepresentation()"),
    new java.rmi.server.Operation("java.lang.String getMimeType()"),
    new java.rmi.server.Operation("DE.zenlara.followme.useraccess.Document getXSL()"),
    new java.rmi.server.Operation("void setXSL(DE.zenlara.followme.useraccess.Document)")};

  private static final long interfaceHash = -7923456971797074767L;

  public FMDocument_Stub()
  {}

  public FMDocument_Stub(java.rmi.server.RemoteRef remoteRef)
  {
    super(remoteRef);
  }

  public InputStream getExternalRepresentation()
    throws java.rmi.RemoteException
  {
    java.rmi.server.RemoteRef ref = this.ref;
    // Operation 0 with the shared hash; the skeleton rejects the call if the hash differs.
    java.rmi.server.RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
    try
    {
      // Sends the call and waits for the reply; any RemoteException, including one raised by the
      // remote method, is rethrown unchanged.
      ref.invoke(call);
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new java.rmi.UnexpectedException("Unexpected exception", e);
    }
    try
    {
      java.io.ObjectInput in = call.getInputStream();
      // The result is the object the server wrote, the FlexiNetInputStream3 from
      // getExternalRepresentation, deserialized on this side.
      return (InputStream) in.readObject();
    }
    catch (java.io.IOException e)
    {
      throw new java.rmi.UnmarshalException("Error unmarshaling return", e);
    }
    catch (ClassNotFoundException e)
    {
      throw new java.rmi.UnmarshalException("Return value class not found", e);
    }
    catch (Exception e)
    {
      throw new java.rmi.UnexpectedException("Unexpected exception", e);
    }
    finally
    {
      // done releases the call whether reading the result succeeded or failed.
      ref.done(call);
    }
  }

  public String getMimeType()
    throws java.rmi.RemoteException
  {
    java.rmi.server.RemoteRef ref = this.ref;
    java.rmi.server.RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
    try
    {
      ref.invoke(call);
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new java.rmi.UnexpectedException("Unexpected exception", e);
    }
    try
    {
      java.io.ObjectInput in = call.getInputStream();
      // Same pattern with operation 1; if the server wrote something other than a String, the
      // failed cast ends in UnexpectedException.
      return (String) in.readObject();
    }
    catch (java.io.IOException e)
    {
      throw new java.rmi.UnmarshalException("Error unmarshaling return", e);
    }
    catch (ClassNotFoundException e)
    {
      throw new java.rmi.UnmarshalException("Return value class not found", e);
    }
    catch (Exception e)
    {
      throw new java.rmi.UnexpectedException("Unexpected exception", e);
    }
    finally
    {
      ref.done(call);
    }
  }

  public Document getXSL()
    throws java.rmi.RemoteException
  {
    java.rmi.server.RemoteRef ref = this.ref;
    java.rmi.server.RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
    try
    {
      ref.invoke(call);
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new java.rmi.UnexpectedException("Unexpected exception", e);
    }
    try
    {
      java.io.ObjectInput in = call.getInputStream();
      // Operation 2; a null XSL on the server comes back as null.
      return (Document) in.readObject();
    }
    catch (java.io.IOException e)
    {
      throw new java.rmi.UnmarshalException("Error unmarshaling return", e);
    }
    catch (ClassNotFoundException e)
    {
      throw new java.rmi.UnmarshalException("Return value class not found", e);
    }
    catch (Exception e)
    {
      throw new java.rmi.UnexpectedException("Unexpected exception", e);
    }
    finally
    {
      ref.done(call);
    }
  }

  public void setXSL(Document param_0)
    throws java.rmi.RemoteException
  {
    java.rmi.server.RemoteRef ref = this.ref;
    java.rmi.server.RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
    try
    {
      // The argument is written before invoke, so a serialization failure raises MarshalException
      // without the server being called.
      java.io.ObjectOutput out = call.getOutputStream();
      out.writeObject(param_0);
    }
    catch (java.io.IOException e)
    {
      throw new java.rmi.MarshalException("Error marshaling arguments", e);
    }
    try
    {
      ref.invoke(call);
    }
    catch (java.rmi.RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new java.rmi.UnexpectedException("Unexpected exception", e);
    }
    // Reached only when invoke succeeded; a void call has no result to read.
    ref.done(call);
  }
}
