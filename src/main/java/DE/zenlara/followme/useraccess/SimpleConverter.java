package DE.zenlara.followme.useraccess;

/**
 * Converter from a Document2 to one fixed output type, taking the input types from requires().
 */
public interface SimpleConverter {
// returns array of types, used by convert() for construction
      public String[] requires();
// returns type/MimeType constructed by convert()
      public String constructedType();
// converts one document into another
      public ExternalRepresentation convert(Document2 d) throws MimeTypeNotSupported, DeviceError;
}
