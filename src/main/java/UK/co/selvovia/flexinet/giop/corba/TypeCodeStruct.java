/*
 * Struct type code that takes all state, lazy member resolution and marshalling from
 * TypeCodeExceptStructValue and reports only tk_struct as its kind.
 */
package UK.co.selvovia.flexinet.giop.corba;

import UK.co.selvovia.flexinet.giop.serialize.IDLmapper;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

public class TypeCodeStruct extends TypeCodeExceptStructValue{

  public TypeCodeStruct(){}

  public TypeCodeStruct(String repId, String name, String[] memberNames, TypeCode[] memberTypes){
    super(repId, name, memberNames, memberTypes);
  }

  public TypeCodeStruct(Object obj, Class cls, IDLmapper mapper){
    super(obj, cls, mapper);
  }

  public TCKind kind(){
    return TCKind.tk_struct;
  }
}
