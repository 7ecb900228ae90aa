package UK.co.selvovia.flexinet.giop.util;

import org.omg.CONV_FRAME.CodeSetComponent;
import org.omg.CONV_FRAME.CodeSetComponentInfo;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TaggedComponent;

/**
 * This class holds all necessary dynamic data for GIOP and
 * various constants used in protocol implementation
 * of GIOP messages.
 */

public class GIOP {

  /** GIOP magic and protocol versions */
  public static final byte magic[] = {0x47, 0x49, 0x4f, 0x50};
  public static final byte version_1_0[] = {0x01, 0x00};
  public static final byte version_1_1[] = {0x01, 0x01};
  /** Byte order flag mask */
  public static final byte  BYTE_ORDER_MASK          = (byte)0x01;
  public static final byte BYTE_ORDER_BIG_ENDIAN    = 0x00;
  public static final byte BYTE_ORDER_LITTLE_ENDIAN = 0x01;
  public static final byte  BYTE_ORDER_LOCAL         = BYTE_ORDER_BIG_ENDIAN;
  /** Fragments flag mask */
  public static final byte  FRAGMENTS_MASK           = 0x02;
  public static final byte FRAGMENTS_NO_MORE        = 0x00;
  public static final byte FRAGMENTS_MORE_FOLLOW    = 0x02;
  /** Alignment bases */
  public static final int MAX_ALIGN = 8;
  public static final int ALIGN_SHORT = 2;
  public static final int ALIGN_LONG = 4;
  public static final int ALIGN_LONG_LONG = 8;
  public static final int ALIGN_FLOAT = 4;
  public static final int ALIGN_DOUBLE = 8;
  public static final int ALIGN_LONG_DOUBLE = 8;
  /** Sizes of basic types for encoding */
  public static final int SIZE_SHORT = 2;
  public static final int SIZE_LONG = 4;
  public static final int SIZE_LONG_LONG = 8;
  public static final int SIZE_FLOAT = 4;
  public static final int SIZE_DOUBLE = 8;
  public static final int SIZE_LONG_DOUBLE = 16;

  /** ORB component IDs.     */
  public static final int TAG_INTERNET_IOP            = 0x00000000;
  public static final int TAG_MULTIPLE_COMPONENTS     = 0x00000001;

  /** IDs for Internet profile components. We implement only
      ORB type/version and Code Set.       */
  public static final int TAG_ORB_TYPE                = 0x00000000;
  public static final int TAG_CODE_SETS               = 0x00000001;
  public static final int TAG_SEC_NAME                = 0x00000002;
  public static final int TAG_ASSOCIATION_OPTIONS     = 0x00000003;
  public static final int TAG_GENERIC_SEC_MECH        = 0x00000004;
  public static final int TAG_FLEXINET_NAME           = 0x0F1E812E;

  /* IDs for exported services.
     CodeSets is not a service, but in the list because tag numbers coincide.
  */
  public static final int TransactionService = 0;
  public static final int CodeSets           = 1;

  /** Our ORB id */
  public static final int orbType = TAG_FLEXINET_NAME;
  /**
   * Big-endian encapsulation: byte-order flag 0, three pad bytes to reach 4-byte alignment, then
   * TAG_FLEXINET_NAME as a ulong. Keep it in step with orbType.
   */
  private static final byte[] orbTypeData = {0, 0, 0, 0, 0x0F, 0x1E, (byte)0x81, 0x2E};
  public static final TaggedComponent orbTypeComponent =
    new TaggedComponent(GIOP.TAG_ORB_TYPE, orbTypeData);

  /** Component for Code Set negotiation */
  public static final int OSF_CODESET_ISO_8859_1      = 0x00010001;
  public static final int OSF_CODESET_ISO_10646_1_L3  = 0x00010102;
  public static final CodeSetComponent charSets = 
	new CodeSetComponent(OSF_CODESET_ISO_8859_1, null);
  public static final CodeSetComponent wcharSets = 
	new CodeSetComponent(OSF_CODESET_ISO_10646_1_L3, null);
  public static final CodeSetComponentInfo codeSets =
	new CodeSetComponentInfo(charSets, wcharSets);
  /**
   * Big-endian encapsulation: flag byte 0 and three pad bytes, native char set 0x00010001, an
   * empty char conversion list, native wchar set 0x00010102, an empty wchar conversion list. It
   * must stay in step with charSets and wcharSets.
   */
  private static final byte[] codeSetsData = {0, 0, 0, 0, 0, 1, 0, 1,  // charSets
											    0, 0, 0, 0, 0, 1, 1, 2,  // wcharSets
											    0, 0, 0, 0};
  public static final TaggedComponent codeSetsComponent =
    new TaggedComponent(GIOP.TAG_CODE_SETS, codeSetsData);
  /**
   * Big-endian flag with its padding, then the char set and the wchar set, the same two OSF values
   * as in codeSets.
   */
  private static final byte[] codeSetContextData = {0, 0, 0, 0, 0, 1, 0, 1,
													0, 1, 1, 2};
  public static final ServiceContext codeSetContext =
	new ServiceContext(GIOP.TAG_CODE_SETS, codeSetContextData);
  /** Service Context List to send with requests. We only have Code Set context,
      others can be added here. */
  public static final ServiceContext[] serviceContextList =
    new ServiceContext[] { codeSetContext };

/** Key for session manager to store negotiated version in session object  */
  public static final String sessionVersionKey = "giop.version";
/** Key for session manager to store one-way variant of this session  */
  public static final String sessionOneWayKey = "giop.oneway";
}
