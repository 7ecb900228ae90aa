/*
 * Common root of the type codes here. Each subclass supplies kind, equal and the accessors for its
 * own members, while every other kind-specific accessor falls through to a throw of BadKind.
 * write_parameters and read_parameters carry only a kind's parameters, which the buffers place
 * inside a CDR encapsulation. equivalent is fixed to equal, and get_compact_typecode to the
 * instance itself.
 */
package UK.co.selvovia.flexinet.giop.corba;

import org.omg.CORBA.Any;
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

  /**
   * Looks up the name by the kind's integer value: tk_array, value 20, gives "tk_array".
   */
  protected static String stringifyTCKind(TCKind k){
    return kindNames[k.value()];
  }

  public abstract void write_parameters(OutputStream output) throws BadKind;

  public abstract void read_parameters(InputStream input) throws BadKind;

  /**
   * Equivalence is the same test as equal, so each subclass's equal decides both.
   */
  public boolean equivalent(TypeCode tc){
    return equal(tc);
  }

  /**
   * The instance is returned as it stands, names included.
   */
  public TypeCode get_compact_typecode(){
    return this;
  }

  /* The members below belong to some kinds only; the others throw BadKind. */

  public String id() throws BadKind{
    // Each accessor here is the default for kinds that lack that member; a subclass overrides only
    // those its kind has.
    throw new BadKind();
  }

  public String name() throws BadKind{
    throw new BadKind();
  }

  public int member_count() throws BadKind{
    throw new BadKind();
  }

  public String member_name(int index) throws BadKind, Bounds{
    throw new BadKind();
  }

  public TypeCode member_type(int index) throws BadKind, Bounds{
    throw new BadKind();
  }

  public Any member_label(int index) throws BadKind, Bounds{
    throw new BadKind();
  }

  public TypeCode discriminator_type() throws BadKind{
    throw new BadKind();
  }

  public int default_index() throws BadKind{
    throw new BadKind();
  }

  public int length() throws BadKind{
    throw new BadKind();
  }

  public TypeCode content_type() throws BadKind{
    throw new BadKind();
  }

  public short fixed_digits() throws BadKind{
    throw new BadKind();
  }

  public short fixed_scale() throws BadKind{
    throw new BadKind();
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
