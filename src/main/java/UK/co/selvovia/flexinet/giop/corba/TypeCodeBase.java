package UK.co.selvovia.flexinet.giop.corba;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Base of the TypeCode family. Complex kinds carry their parameters in a
 * CDR encapsulation, which the buffers wrap around write_parameters and
 * read_parameters.
 */
public abstract class TypeCodeBase extends TypeCode{
  /**
   * The names of the kinds, indexed by TCKind.value().
   */
  private static final String[] kindNames = {
    "tk_null", "tk_void", "tk_short", "tk_long", "tk_ushort", "tk_ulong",
    "tk_float", "tk_double", "tk_boolean", "tk_char", "tk_octet", "tk_any",
    "tk_TypeCode", "tk_Principal", "tk_objref", "tk_struct", "tk_union",
    "tk_enum", "tk_string", "tk_sequence", "tk_array", "tk_alias",
    "tk_except", "tk_longlong", "tk_ulonglong", "tk_longdouble", "tk_wchar",
    "tk_wstring", "tk_fixed", "tk_value", "tk_value_box", "tk_native",
    "tk_abstract_interface", "tk_local_interface", "tk_component", "tk_home",
    "tk_event"};

  public TypeCodeBase(){}

  protected static String stringifyTCKind(TCKind k){
    return kindNames[k.value()];
  }

  public abstract void write_parameters(OutputStream output) throws BadKind;

  public abstract void read_parameters(InputStream input) throws BadKind;

  public boolean equivalent(TypeCode tc){
    return equal(tc);
  }

  public TypeCode get_compact_typecode(){
    return this;
  }

  public short member_visibility(int index) throws BadKind, Bounds{
    throw new BadKind();
  }

  public short type_modifier() throws BadKind{
    throw new BadKind();
  }

  public TypeCode concrete_base_type() throws BadKind{
    throw new BadKind();
  }
}
