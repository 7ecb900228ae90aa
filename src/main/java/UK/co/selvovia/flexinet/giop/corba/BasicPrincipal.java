package UK.co.selvovia.flexinet.giop.corba;

import org.omg.CORBA.Principal;

/**
 * A Principal that just holds its name octets.
 */
public class BasicPrincipal extends Principal{
  /**
   * The empty principal sent with every request.
   */
  final public static BasicPrincipal dummy = new BasicPrincipal(new byte[0]);

  protected byte[] myName;

  public BasicPrincipal(byte[] name){
    myName=name;
  }

  public byte[] name(){
    return myName;
  }

  public void name(byte[] value){
    myName=value;
  }
}
