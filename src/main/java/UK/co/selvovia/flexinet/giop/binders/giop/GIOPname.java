/*
 * Represents a remote object reference as a CORBA IOR that is built or read only when first
 * needed. A name made from an IOR is parsed on demand by parseIOR, which fills in the object
 * class, native name, ORB type and code sets from its tag-1 profiles. A name made from a class and
 * native name gets its IOR from generateIOR the first time getIOR, toString, hashCode or equals
 * needs one. Both paths share one layout: a tag-1 profile whose data is an encapsulated
 * TaggedComponent array holding the ORB type, the code sets and, when it can be encoded, the
 * serialized native name. Subclasses supply the endpoint and object key and may append profiles
 * through addSpecificProfiles.
 */
package UK.co.selvovia.flexinet.giop.binders.giop;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.giop.buffer.CDRInputBuffer;
import UK.co.selvovia.flexinet.giop.buffer.CDROutputBuffer;
import UK.co.selvovia.flexinet.giop.serialize.CDRDeSerializer;
import UK.co.selvovia.flexinet.giop.serialize.CDRSerializer;
import UK.co.selvovia.flexinet.giop.serialize.IDLmapper;
import UK.co.selvovia.flexinet.giop.serialize.IDLmapperBasic;
import UK.co.selvovia.flexinet.giop.util.GIOP;

import org.omg.CONV_FRAME.CodeSetComponentInfo;
import org.omg.IOP.IOR;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedProfile;

public abstract class GIOPname implements Name
{
	/**
	 * Stays null for a class-built name until generateIOR runs; it is the only non-transient
	 * field, so Java serialization of a name carries just the IOR.
	 */
	public IOR ior;
	protected transient IDLmapper mapper;
	protected transient Class objectClass;
	protected transient Name nativeName;
	protected transient TaggedComponent components[];
	protected transient int orbType;
	protected transient CodeSetComponentInfo codeSets;

	/**
	 * Leaves objectClass null, which getNativeName takes as the sign that the IOR has not been
	 * parsed yet.
	 */
	protected GIOPname(IOR ior, IDLmapper mapper)
	{
		this.ior = ior;
		this.mapper = mapper;
	}

	/**
	 * Leaves ior null so the IOR is generated lazily; the ORB type and code sets set here stand in
	 * for what parseIOR would read from a received IOR.
	 */
	protected GIOPname(Class objectClass, IDLmapper mapper, Name nativeName)
	{
		this.mapper = mapper;
		this.objectClass = objectClass;
		this.nativeName = nativeName;
		this.orbType = 253657390;
		this.codeSets = GIOP.codeSets;
	}

	public IOR getIOR()
	{
		// generateIOR checks for null itself, so the IOR is built at most once per name.
		if (ior == null)
			generateIOR();
		return ior;
	}

	public IDLmapper getMapper()
	{
		return mapper;
	}

	public void setMapper(IDLmapper mapper)
	{
		this.mapper = mapper;
	}

	public String toString()
	{
		if (this.ior == null)
			generateIOR();
		return this.ior.toString();
	}

	public int hashCode()
	{
		if (this.ior == null)
			generateIOR();
		return this.ior.hashCode();
	}

	/**
	 * Both sides generate their IOR if needed, so names of different GIOPname subclasses are equal
	 * exactly when their IORs are equal, which keeps equals in step with hashCode.
	 */
	public boolean equals(Object name)
	{
		if (name instanceof GIOPname)
		{
			GIOPname other = (GIOPname) name;
			if (this.ior == null)
				generateIOR();
			return ior.equals(other.getIOR());
		}
		return false;
	}

	// accessors for subclasses of GIOPname

	public Name getNativeName()
	{
		// A class-built name already has objectClass set, so its nativeName is returned without
		// parsing.
		if (objectClass == null)
			parseIOR();
		return nativeName;
	}

	public abstract Address getEndpoint();
	public abstract byte[] getObjectKey();

	// generation of the lazy IOR

	protected TaggedProfile[] addSpecificProfiles(TaggedProfile localProfiles[])
	{
		return localProfiles;
	}

	protected void generateIOR()
	{
		if (this.ior == null)
		{
			Debug.trace(this, "Creating an IOR on the fly");

			// One buffer and serializer are reused for two encodings, so each starts with reset
			// and its bytes are copied out before the next.
			CDROutputBuffer buffer = new CDROutputBuffer(new int[]{2048});
			CDRSerializer serializer = new CDRSerializer(buffer, null);

			// encode the native name

			byte encapsulatedNativeName[] = null;
			if (nativeName != null) try
			{
				buffer.reset();
				serializer.writeObject(nativeName);
				int encapsulatedLength = buffer.get_totalLength();
				encapsulatedNativeName = new byte[encapsulatedLength];
				// Only the written length is copied, because the next encoding overwrites the same
				// buffer.
				System.arraycopy(buffer.get_data(), 0, encapsulatedNativeName, 0, encapsulatedLength);
			}
			catch (Exception e)
			{
				// If the native name cannot be serialized it is dropped, and the IOR gets only the
				// ORB type and code sets components.
				encapsulatedNativeName = null;
				Debug.trace(this, "Encode native name failed" + e);
			}

			// Now construct the list of standard components that go in every IOR

			if (encapsulatedNativeName == null)
				this.components = new TaggedComponent[2];
			else
				this.components = new TaggedComponent[3];
			this.components[0] = GIOP.orbTypeComponent;
			this.components[1] = GIOP.codeSetsComponent;
			// This tag is the one parseIOR reads back as the encapsulated native name.
			if (encapsulatedNativeName != null)
				this.components[2] = new TaggedComponent(253657390, encapsulatedNativeName);

			// Encapsulate the array of tagged components

			int encapsulationLength = 0;
			try
			{
				buffer.reset();
				// The byte-order flag leads the encapsulation so parseIOR can restore it with
				// readAndSetEndianFlag before reading the array.
				buffer.writeEndianFlag();
				serializer.writeParam(this.components, taggedComponentArrayClass != null ? taggedComponentArrayClass : (taggedComponentArrayClass = loadClass("[Lorg.omg.IOP.TaggedComponent;")), IDLmapperBasic.mapper.determineType(null, taggedComponentArrayClass != null ? taggedComponentArrayClass : (taggedComponentArrayClass = loadClass("[Lorg.omg.IOP.TaggedComponent;"))));
				encapsulationLength = buffer.get_totalLength();
			}
			catch (Exception e)
			{
				// On failure the profile data becomes an empty array rather than aborting IOR
				// creation.
				encapsulationLength = 0;
				Debug.trace(this, "Encode components failed" + e);
			}
			byte encapsulatedComponents[] = new byte[encapsulationLength];
			System.arraycopy(buffer.get_data(), 0, encapsulatedComponents, 0, encapsulationLength);
			// parseIOR reads components only from profiles with tag 1.
			TaggedProfile localProfiles[] = new TaggedProfile[]{new TaggedProfile(1, encapsulatedComponents)};

			// add specific profiles

			TaggedProfile profiles[] = addSpecificProfiles(localProfiles);

			// Construct the IOR

			this.ior = new IOR(mapper.classToRepositoryId(this.objectClass), profiles);
			Debug.trace(this, "Created ior: " + ior);
		}
	}

	// parsing of the IOR

	protected void parseIOR()
	{
		// work out information from ior

		try
		{
			// If the repository id cannot be mapped, objectClass stays null and component parsing
			// still goes ahead.
			objectClass = mapper.classFromRepositoryId(ior.type_id);
		}
		catch (Throwable t)
		{
		}

		// Every tag-1 profile is parsed in turn, so fields set by a later profile overwrite those
		// from an earlier one.
		for (int p = 0; p < ior.profiles.length; p++)
			if (ior.profiles[p].tag == 1)
			{
				CDRInputBuffer buffer = new CDRInputBuffer(new int[]{2048});
				CDRDeSerializer serializer = new CDRDeSerializer(buffer, null);
				buffer.set_data(ior.profiles[p].profile_data);
				Debug.trace(this, "Parsing profile " + p + " tag: " + ior.profiles[p].tag + " data length: " + ior.profiles[p].profile_data.length);
				try
				{
					buffer.readAndSetEndianFlag();
					components = (TaggedComponent[]) serializer.readParam(null, taggedComponentArrayClass != null ? taggedComponentArrayClass : (taggedComponentArrayClass = loadClass("[Lorg.omg.IOP.TaggedComponent;")), IDLmapperBasic.mapper.determineType(null, taggedComponentArrayClass != null ? taggedComponentArrayClass : (taggedComponentArrayClass = loadClass("[Lorg.omg.IOP.TaggedComponent;"))));
					for (int c = 0; c < components.length; c++)
					{
						// Each component's data is its own encapsulation, so the shared buffer is
						// repointed per component.
						buffer.set_data(components[c].component_data);
						Debug.trace(this, "Parsing tagged component " + c + " tag: " + components[c].tag + " data length: " + components[c].component_data.length);
						switch (components[c].tag)
						{
							case 0: // ORB type
								// The ORB type and code sets components begin with their own
								// byte-order flag; the native name component is read without one,
								// matching generateIOR, which serialized it straight after a
								// reset.
								buffer.readAndSetEndianFlag();
								orbType = buffer.read_ulong();
								break;
							case 1: // code sets
								buffer.readAndSetEndianFlag();
								codeSets = (CodeSetComponentInfo) serializer.readParam(null, codeSetComponentInfoClass != null ? codeSetComponentInfoClass : (codeSetComponentInfoClass = loadClass("org.omg.CONV_FRAME.CodeSetComponentInfo")), IDLmapperBasic.mapper.determineType(null, codeSetComponentInfoClass != null ? codeSetComponentInfoClass : (codeSetComponentInfoClass = loadClass("org.omg.CONV_FRAME.CodeSetComponentInfo"))));
								break;
							case 253657390: // encapsulated native name
								nativeName = (Name) serializer.readObject(nameClass != null ? nameClass : (nameClass = loadClass("UK.co.selvovia.flexinet.core.naming.Name")));
								break;
							default:
								break;
						}
					}
				}
				catch (Exception e)
				{
					// A failure abandons the rest of this profile but keeps whatever fields were
					// already set.
					Debug.trace(this, "parseIOR failed: " + e);
					if (Debug.tracing(this)) e.printStackTrace();
				}
			}
	}

	static Class taggedComponentArrayClass;
	static Class codeSetComponentInfoClass;
	static Class nameClass;

	/**
	 * Used to fill the static class caches on first use; a missing class becomes a
	 * NoClassDefFoundError rather than a checked exception.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
