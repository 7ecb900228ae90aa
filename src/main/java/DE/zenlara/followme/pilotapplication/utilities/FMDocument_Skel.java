/*
 * Server-side dispatcher for remote FMDocument calls: each incoming call carries an operation
 * number and an interface hash, the hash is checked, and the number selects which FMDocument
 * method runs. Results are written back through the call's result stream; the one operation with
 * an argument reads it before calling the server.
 */
package DE.zenlara.followme.pilotapplication.utilities;

import DE.zenlara.followme.useraccess.Document;

import java.io.InputStream;
import java.rmi.server.Skeleton;


public final class FMDocument_Skel implements Skeleton
{
  /**
   * Array position is the operation number used in dispatch, so the order must match the stub's
   * table.
   */
  private static java.rmi.server.Operation[] operations = new java.rmi.server.Operation[] {
    new java.rmi.server.Operation("java.io.InputStream getExternalRepresentation()"),
    new java.rmi.server.Operation("java.lang.String getMimeType()"),
    new java.rmi.server.Operation("DE.zenlara.followme.useraccess.Document getXSL()"),
    new java.rmi.server.Operation("void setXSL(DE.zenlara.followme.useraccess.Document)")};

  /**
   * Must equal the stub's value; a call carrying any other hash is rejected before any method
   * runs.
   */
  private static final long interfaceHash = -7923456971797074767L;

  public java.rmi.server.Operation[] getOperations()
  {
    return operations;
  }

    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
  throws java.rmi.RemoteException, Exception
  {
    if (hash != interfaceHash)
      throw new java.rmi.server.SkeletonMismatchException("Hash mismatch");

    FMDocument server = (FMDocument) obj;
    switch (opnum)
    {
      case 0:
      {
  // There are no arguments to read, so the input stream is released before calling the server.
  call.releaseInputStream();
  InputStream $result = server.getExternalRepresentation();
  try
  {
          // Passing true marks a normal return rather than an exception.
          java.io.ObjectOutput out = call.getResultStream(true);
          out.writeObject($result);
  }
  catch (java.io.IOException e)
  {
    throw new java.rmi.MarshalException("Error marshaling return", e);
  }
  break;
      }

      case 1:
      {
  call.releaseInputStream();
  String $result = server.getMimeType();
  try
  {
          java.io.ObjectOutput out = call.getResultStream(true);
          out.writeObject($result);
  }
  catch (java.io.IOException e)
  {
    throw new java.rmi.MarshalException("Error marshaling return", e);
  }
  break;
      }

      case 2:
      {
  call.releaseInputStream();
  Document $result = server.getXSL();
  try
  {
          java.io.ObjectOutput out = call.getResultStream(true);
          out.writeObject($result);
  }
  catch (java.io.IOException e)
  {
    throw new java.rmi.MarshalException("Error marshaling return", e);
  }
  break;
      }

      case 3:
      {
  Document $param_0;
  try
  {
    java.io.ObjectInput in = call.getInputStream();
    // A ClassNotFoundException here is not caught and leaves through the throws Exception clause.
    $param_0 = (Document) in.readObject();
  }
  catch (java.io.IOException e)
  {
    throw new java.rmi.UnmarshalException("Error unmarshaling arguments", e);
  }
  finally
  {
    call.releaseInputStream();
  }
  server.setXSL($param_0);
  try
  {
          // Nothing is written; opening the result stream alone acknowledges the void return.
          java.io.ObjectOutput out = call.getResultStream(true);
  }
  catch (java.io.IOException e)
  {
    throw new java.rmi.MarshalException("Error marshaling return", e);
  }
  break;
      }

      default:
        throw new java.rmi.RemoteException("Method number out of range");
    }
  }

}
