package UK.co.selvovia.flexinet.giop.binders.iiop;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.giop.binders.giop.GIOPname;
import UK.co.selvovia.flexinet.giop.buffer.CDRInputBuffer;
import UK.co.selvovia.flexinet.giop.buffer.CDROutputBuffer;
import UK.co.selvovia.flexinet.giop.serialize.CDRDeSerializer;
import UK.co.selvovia.flexinet.giop.serialize.CDRSerializer;
import UK.co.selvovia.flexinet.giop.serialize.IDLmapper;
import UK.co.selvovia.flexinet.giop.serialize.IDLmapperBasic;
import UK.co.selvovia.flexinet.tcp.layers.TCPEndpoint;

import org.omg.IIOP.ProfileBody_1_0;
import org.omg.IIOP.ProfileBody_1_1;
import org.omg.IIOP.Version;
import org.omg.IOP.IOR;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedProfile;

/**
 * IIOP address for object references.
 * <P>
 * Wraps an IIOP encoded object reference.
 * <P>
 * Create from a TCP endpoint, an object key and an IDLmapper.
 *
 * @see GIOPname
 */
public class IIOPname extends GIOPname implements Address
{
   /**
    * The profile body of this reference; a 1.0 body is held as a 1.1 one.
    */
   protected transient ProfileBody_1_1 profile;

   /**
    * The TCP endpoint, either as passed or from parsing the profile.
    */
   protected transient TCPEndpoint endpoint;

   /**
    * The object key, either as passed or from parsing a profile.
    */
   protected transient byte[] objectKey;

   /**
    * construct empty Address.
    */
   public IIOPname()
   {
      super( null, null );
   }

   /**
    * construct Address from given IOR.
    * @param iorA An IOR we want to copy.
    * @param idlM An object for object by value type management.
    */
   public IIOPname( IOR iorA, IDLmapper idlM )
   {
      super( iorA, idlM );
   }

   /**
    * construct IIOP address with no symbolic name.
    *
    * This corresponds to a raw IIOP object reference.
    * @param endP The TCP endpoint providing access to the referenced object.
    * @param interfaceClassA Interface supported by the object instance.
    * @param objectKeyA The key for the object state and lifecycle.
    * @param idlM An object for object by value type management.
    */
   public IIOPname( TCPEndpoint endP, Class interfaceClassA,
   byte[] objectKeyA, IDLmapper idlM )
   {
      this( endP, interfaceClassA, objectKeyA, idlM, null );
   }

   /**
    * construct IIOP address which may have a symbolic name.
    *
    * This corresponds to a raw IIOP object reference, but as this constructor
    * takes an object name, the reference can be retrieved again using a
    * symbolic name.
    * @param endP The TCP endpoint providing access to the referenced object.
    * @param interfaceClassA Interface supported by the object instance.
    * @param objectKeyA The key for the object state and lifecycle.
    * @param idlM An object which handles by value types.
    * @param nameA The name which can be used to retrieve a binder.
    */
   public IIOPname( TCPEndpoint endP, Class interfaceClassA,
   byte[] objectKeyA, IDLmapper idlM, Name nameA )
   {
      // addSpecificProfiles builds the IIOP profile from endpoint and objectKey, so both are set
      // before the IOR is built.
      super( interfaceClassA, idlM, nameA );
      endpoint = endP;
      objectKey = objectKeyA;
      // build the IOR now
      getIOR();
   }

   /**
    * Get session endpoint identifier.
    *
    * @return The session endpoint identifier.
    */
   public Object getSessionEndpointIdentifier()
   {
      /*
       * For IIOP, the session endpoint identifier is taken from the
       * TCP endpoint.
       */
      if ( endpoint == null )
         parseIOR();
      // If parseIOR finds no tag 0 profile, or every one fails to parse, endpoint stays null and
      // this call throws NullPointerException.
      return endpoint.getSessionEndpointIdentifier();
   }

   /**
    * Get the endpoint of this reference.
    *
    * @return The referenced IIOP endpoint if valid, null otherwise.
    */
   public Address getEndpoint()
   {
      // Without a parseable tag 0 profile the IOR is parsed again on every call and null is
      // returned.
      if ( endpoint == null )
         parseIOR();
      return endpoint;
   }

   /**
    * Get object key.
    *
    * @return The IIOP object key for this reference.
    */
   public byte[] getObjectKey()
   {
      // The field itself is returned, so changes to the array affect this reference.
      if ( objectKey == null )
         parseIOR();
      return objectKey;
   }

   /**
    * Add specific profiles to a partially generated IOR.
    *
    * @param profiles The profiles already in the IOR
    * @return An array of profiles with a raw IIOP profile added.
    */
   protected TaggedProfile[] addSpecificProfiles( TaggedProfile[] profiles )
   {
      // The profile is built once and then reused; after parseIOR it holds the parsed body, which
      // may carry version 1.0.
      if ( profile == null ) // Create 1.1 profile version
      {
         // Ports above 32767 become negative shorts, e.g. 40000 becomes -25536; parseIOR masks
         // with 0xffff to get 40000 back.
         profile = new ProfileBody_1_1( new Version( ( byte ) 1, ( byte ) 1 ), endpoint.getHost(),
            ( short ) ( endpoint.getPort() ), objectKey, new TaggedComponent[ 0 ] );
         Debug.trace( this, "Created profile OK" );
      }
      /*
       * Now encode into a single segment buffer of 2048 bytes.
       */
      int[] seglens = { 2048 };
      CDROutputBuffer buf = new CDROutputBuffer( seglens );
      CDRSerializer cdr = new CDRSerializer( buf, null );
      int nbi = 0;
      try
      {
         // The endian flag takes byte 0, so the profile version octets land in bytes 1 and 2,
         // where parseIOR reads them.
         buf.writeEndianFlag();
         cdr.writeParam( profile, profile.getClass(),
            IDLmapperBasic.mapper.determineType( profile, profile.getClass() ) );
         // If encoding fails, nbi stays 0 and a tag 0 profile with empty data is still added.
         nbi = buf.get_totalLength();
      }
      catch ( Exception e )
      {
         Debug.trace( this, "failed to encode profile" + e );
      }


      byte[] tpa = new byte[ nbi ];
      System.arraycopy( buf.get_data(), 0, tpa, 0, nbi );
      TaggedProfile[] newProfs = new TaggedProfile[ profiles.length + 1 ];
      // The new IIOP profile goes first, ahead of the profiles already present.
      TaggedProfile newProf = new TaggedProfile( 0, tpa );
      newProfs[ 0 ] = newProf;
      for ( int i = 0; i < profiles.length; i++ )
      {
         newProfs[ i + 1 ] = profiles[ i ];
      }

      return newProfs;
   }

   /**
    * Parse the IOR to get the host, port and profile body.
    * 
    * Invokes {@link GIOPname#parseIOR parseIOR()} for GIOP specific
    * profiles, and parse any IIOP profile bodies found to get at the
    * TCP endpoint and object key.
    *
    */
   protected void parseIOR()
   {
      super.parseIOR();
      // Every tag 0 profile is parsed; the last one that parses sets profile, endpoint and
      // objectKey.
      for ( int i = 0; i < ior.profiles.length; i++ )
      {
         if ( ior.profiles[ i ].tag == 0 ) // TAG_INTERNET_IOP
         {
            int[] seglens = { 2048 };
            CDRInputBuffer buf = new CDRInputBuffer( seglens );
            CDRDeSerializer cdr = new CDRDeSerializer( buf, null );
            buf.set_data( ior.profiles[ i ].profile_data );
            Debug.trace( this, "Parsing profile " + i
               + " tag: " + ior.profiles[ i ].tag
               + " data length: " + ior.profiles[ i ].profile_data.length );
            try
            {
               // Version octets are single bytes, so they are read before the byte order is known.
               // Data shorter than 3 bytes throws here and is caught below.
               int maj = ior.profiles[ i ].profile_data[ 1 ] & 0xff;
               int min = ior.profiles[ i ].profile_data[ 2 ] & 0xff;
               buf.readAndSetEndianFlag();
               // Only 1.0 (or 0.x) uses the 1.0 body; 1.1, 1.2 and any major above 1 are read as
               // 1.1.
               if ( maj <= 1 && min <= 0 ) // IIOP Version 1.0
               {
                  // The class is looked up once and cached in a static field. A missing class
                  // raises NoClassDefFoundError, which the catch below does not handle.
                  ProfileBody_1_0 p10 = ( ProfileBody_1_0 ) cdr.readParam(
                     null, profileBody10Class != null ? profileBody10Class :
                        ( profileBody10Class = classForName( "org.omg.IIOP.ProfileBody_1_0" ) ),
                     IDLmapperBasic.mapper.determineType( null, profileBody10Class != null ? profileBody10Class :
                        ( profileBody10Class = classForName( "org.omg.IIOP.ProfileBody_1_0" ) ) ) );
                  profile = new ProfileBody_1_1( p10.iiop_version, p10.host, p10.port, p10.object_key,
                     new TaggedComponent[ 0 ] );
               }
               else
               {
                  profile = ( ProfileBody_1_1 ) cdr.readParam(
                     null, profileBody11Class != null ? profileBody11Class :
                        ( profileBody11Class = classForName( "org.omg.IIOP.ProfileBody_1_1" ) ),
                     IDLmapperBasic.mapper.determineType( null, profileBody11Class != null ? profileBody11Class :
                        ( profileBody11Class = classForName( "org.omg.IIOP.ProfileBody_1_1" ) ) ) );
               }
               // Masking turns the signed short back into an unsigned port, e.g. -25536 gives
               // 40000.
               endpoint = new TCPEndpoint( profile.host,
                  ( int ) ( profile.port & 0xffff ) );
               objectKey = profile.object_key;
            }
            catch ( Exception e )
            {
               // A failed profile leaves endpoint and objectKey as they were before it; the stack
               // trace is printed only when tracing is on.
               Debug.trace( this, "parseIOR failed: " + e );
               if ( Debug.tracing( this ) )
                  e.printStackTrace();
            }
         }
      }
   }

   /**
    * Class of ProfileBody_1_1 object.
    */
   static Class profileBody11Class;

   /**
    * Class of ProfileBody_1_0 object.
    */
   static Class profileBody10Class;

   /**
    * Compute Class for named string.
    * @param nameA Name of required Class.
    * @return The Class of that name.
    * @exception NoClassDefFoundError if the named class cannot be found.
    */
   static Class classForName( String nameA )
   {
      // The checked exception is turned into an Error so this can be called inside the
      // field-caching expressions in parseIOR.
      try
      {
         return Class.forName( nameA );
      }
      catch ( ClassNotFoundException e )
      {
         throw new NoClassDefFoundError( e.getMessage() );
      }
   }
}
