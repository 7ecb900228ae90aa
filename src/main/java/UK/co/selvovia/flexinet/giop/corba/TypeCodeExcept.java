package UK.co.selvovia.flexinet.giop.corba;

import UK.co.selvovia.flexinet.giop.serialize.IDLmapper;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

public class TypeCodeExcept extends TypeCodeExceptStructValue{

  public TypeCodeExcept(){}

  public TypeCodeExcept(String repId, String name, String[] memberNames, TypeCode[] memberTypes){
    super(repId, name, memberNames, memberTypes);
  }

  public TypeCodeExcept(Object obj, Class cls, IDLmapper mapper){
    super(obj, cls, mapper);
  }

  /**
   * Only the kind is set here; the rest is inherited from the shared base.
   */
  public TCKind kind(){
    return TCKind.tk_except;
  }
}
