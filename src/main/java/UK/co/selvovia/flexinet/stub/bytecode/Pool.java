package UK.co.selvovia.flexinet.stub.bytecode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/** The constant pool for a ClassFile. 

<p>The following types of entry may appear in a constant pool (references are always to other entries in the pool):
<ul>
   <li> UTF8 string (CONSTANT_Utf8, 1) with deduplication on contents
   <li> Integer (CONSTANT_Integer, 3) with deduplication on contents
   <li> Float (CONSTANT_Float, 4) with deduplication on contents
   <li> Long integer (CONSTANT_Long, 5) with deduplication on contents
   <li> Double (CONSTANT_Double, 6) with deduplication on contents
   <li> Class name (CONSTANT_Class, 7) - reference to UTF8 string with deduplication on contents
   <li> Literal string (CONSTANT_String, 8) - reference to UTF8 string with deduplication on contents
   <li> Reference to a field (CONSTANT_Fieldref, 9) - reference to a class and a name/type pair with deduplication on contents
   <li> Reference to a method (CONSTANT_Methodref, 10) - reference to a class and a name/type pair with deduplication on contents
   <li> Reference to an interface method (CONSTANT_InterfaceMethodref, 11) - reference to a class and a name/type pair with deduplication on contents
   <li> Name and type (CONSTANT_NameAndType, 12) - reference to a name string and descriptor string with deduplication on contents
</ul>
*/
public final class Pool {


   // Extend the RuntimeException class for pool-related internal errors
   static final class PoolError extends RuntimeException
   {
       /**
        * The pool that raised the error is kept with it. The error is unchecked, so callers of the
        * unwrappers and deRef need not declare it.
        */
       PoolError(Pool pool) {
          this.pool = pool;
      }
      
      private Pool pool;
   }


   /** A pool Element always has a tag used to identify its type. */
   public interface Element {
      
      /** Return the tag for this pool entry. */
      public int tag();

      /** Unwrap a string value. @exception PoolError */
      public String stringValue();
      
      /** Unwrap an integer value. @exception PoolError */
      public int intValue();
      
      /** Unwrap a float value. @exception PoolError */
      public float floatValue();
      
      /** Unwrap a long value. @exception PoolError */
      public long longValue();
      
      /** Unwrap a double value. @exception PoolError */
      public double doubleValue();

      /** Unwrap a class name. @exception PoolError */
      public String className();
      
      /** Unwrap a name. @exception PoolError */
      public String name();
      
      /** Unwrap a descriptor. @exception PoolError */
      public String descriptor();
      
      /** Unwrap a UTF8 reference. @exception PoolError */
      public int utf8Ref();
      
      /** Unwrap a class reference. @exception PoolError */
      public int classRef();
      
      /** Unwrap a name reference. @exception PoolError */
      public int nameRef();
      
      /** Unwrap a descriptor reference. @exception PoolError */
      public int typeRef();
      
      /** Unwrap a reference to a name-and-type pair. @exception PoolError */
      public int nameAndTypeRef();
       
   }
   
   // Private base class for Pool elements
   private abstract class Data implements Element {
      
      // Unwrapping methods for data types other than what this data is will throw an exception.
      public abstract int tag();
      /**
       * Each subclass overrides only the unwrappers that fit its kind, so asking an entry for
       * another kind of value raises PoolError instead of returning a default.
       */
      public String stringValue() {throw new PoolError(Pool.this);}
      public int intValue() {throw new PoolError(Pool.this);}
      public float floatValue() {throw new PoolError(Pool.this);}
      public long longValue() {throw new PoolError(Pool.this);}
      public double doubleValue() {throw new PoolError(Pool.this);}
      public String className() {throw new PoolError(Pool.this);}
      public String name() {throw new PoolError(Pool.this);}
      public String descriptor() {throw new PoolError(Pool.this);}
      public int utf8Ref() {throw new PoolError(Pool.this);}
      public int classRef() {throw new PoolError(Pool.this);}
      public int nameRef() {throw new PoolError(Pool.this);}
      public int typeRef() {throw new PoolError(Pool.this);}
      public int nameAndTypeRef() {throw new PoolError(Pool.this);}

      // Write this element to the pool in a way which will identify the specific sub-class of element
      abstract void write(DataOutputStream stream) throws IOException;
      
      // Write the tag for this entry to the specified DataOutputStream
      protected void writeTag(DataOutputStream stream) throws IOException {
         // The tag goes out as a single byte ahead of the entry's body, which is the form
         // readEntry() reads back.
         stream.writeByte(tag());
      }
    
      // Return true only of the other data's contents are the same as this one's
      /* package */ abstract boolean equals(Data other);
      
      public boolean equals(Object other) {
         if (other instanceof Data) {
            Data data = (Data)other;
            // The tag test comes first so that entries of different kinds never match, even when
            // both answer the same unwrapper. Without it a String entry and a UTF8 entry with the
            // same text would merge, because both return stringValue(). It also keeps the typed
            // calls in equals(Data) from throwing on an entry of another kind.
            if (data.tag() == tag() && equals(data)) return true;
            return false;
         }
         return false;
      }
      
      // Return a representation of this Pool element as a String, suitable for human consumption.
      // This default representation is an error - subclasses should override this method to produce an appropriate representation
      public String toString() {
         return "unrecognised";
      }
   }


   private final Vector pool=new Vector();
   
   // Return the data element with the given reference.  Throw an error if this reference is not valid.
   public Element deRef(int ref) {
      // References are 1-based: with three entries only 1, 2 and 3 are valid, and 0 or 4 raises
      // PoolError.
      if (ref >= 1 && ref <= pool.size()) {
         Object o=pool.elementAt(ref-1);
         if (o instanceof Data) return (Element)o;
      }
      throw new PoolError(this);
   }

   // Return an integer reference to the specified Data element, with storing its value if it's not already in the pool 
   private int refOf(Data data) {
      // indexOf goes through equals(Object), which is where deduplication happens. An empty pool
      // gives its first entry reference 1, and adding an equal entry again finds index 0 and
      // returns 1 without growing the pool.
      int i=pool.indexOf(data);
      if (i == -1) {
         pool.addElement(data);
         int ref=pool.size();
         // A long or double takes two references; the second is unusable and stays empty
         if (data.tag() == longTag || data.tag() == doubleTag) pool.addElement(null);
         return ref;
      }
      else {
         return i+1;
      }
   }
   
   /** Return one more than the number of Elements currently in the pool, i.e. the next free reference. */
   public int size() {return pool.size()+1;}
  
   /** Return an enumeration over the Elements in this pool.  <b>Caution:</b> this enumeration's 0th elements has Pool reference 1! */
   public Enumeration elements() {return pool.elements();}
   
   // The tag values for the different pool entries
   public static final int utf8Tag=1;
   public static final int integerTag=3;
   public static final int floatTag=4;
   public static final int longTag=5;
   public static final int doubleTag=6;
   public static final int classTag=7;
   public static final int stringTag=8;
   public static final int fieldRefTag=9;
   public static final int methodRefTag=10;
   public static final int interfaceMethodRefTag=11;
   public static final int nameAndTypeTag=12;
   
   //
   // Methods for adding different types of entry to the Pool (with deduplication):
   //

   // Add UTF8 data for a simple string.  Return the reference for the new Data element.
   public int utf8Data(final String value) 
   {
      // The new entry is only stored if no equal entry is already in the pool, and either way the
      // reference of the stored entry is returned.
      return refOf(new Data() {
         public int tag() {return utf8Tag;}
         public String stringValue() {return value;}
         void write(DataOutputStream stream) throws IOException {
            writeTag(stream);
            // writeUTF writes a two-byte length and then modified UTF-8, and it throws
            // UTFDataFormatException if the encoded form is longer than 65535 bytes.
            stream.writeUTF(value);
         }
         boolean equals(Data other) {
            if (!other.stringValue().equals(value)) return false;
            return true;
         }
         public String toString() {
            return "<"+stringValue()+">";
         }         
     });
   }
   
   // Add integer data
   public int integerData(final int value) {
      return refOf(new Data() {
         public int tag() {return integerTag;}
         public int intValue() {return value;}
         void write(DataOutputStream stream) throws IOException {
            writeTag(stream);
            stream.writeInt(value);
         }
         boolean equals(Data other) {
            if (other.intValue() != value) return false;
            return true;
         }
         public String toString() {
            return Integer.toString(intValue())+"I";
         }
      });
   }

   // Add float data
   public int floatData(final float value) {
      return refOf(new Data() {
         public int tag() {return floatTag;}
         public float floatValue() {return value;}
         void write(DataOutputStream stream) throws IOException {
            writeTag(stream);
            stream.writeFloat(value);
         }
         boolean equals(Data other) {
            if (other.floatValue() != value) return false;
            return true;
         }
         public String toString() {
            return Float.toString(floatValue())+"F";
         }
      });
   }

   // Add long integer data     
   public int longData(final long value) {
      return refOf(new Data() {
         public int tag() {return longTag;}
         public long longValue() {return value;}
         void write(DataOutputStream stream) throws IOException {
            writeTag(stream);
            stream.writeLong(value);
         }
         boolean equals(Data other) {
            if (other.longValue() != value) return false;
            return true;
         }
         public String toString() {
            return Long.toString(longValue())+"L";
         }
      });
   }
   
   // Add double data     
   public int doubleData(final double value) {
      return refOf(new Data() {
         public int tag() {return doubleTag;}
         public double doubleValue() {return value;}
         void write(DataOutputStream stream) throws IOException {
            writeTag(stream);
            stream.writeDouble(value);
         }
         boolean equals(Data other) {
            if (other.doubleValue() != value) return false;
            return true;
         }
         public String toString() {
            return Double.toString(doubleValue())+"D";
         }
      });
   }
   
   // Add class data (with a class name specified as a string)
   public int classData(final String name) {
      // The UTF8 entry is added first, so the class entry gets a higher reference than the name it
      // points to.
      final int ref=utf8Data(name);
      return refOf(new Data() {
         public int tag() {return classTag;}
         public int utf8Ref() {return ref;}
         public String stringValue() {return name;}
         public String className() {return name;}
         void write(DataOutputStream stream) throws IOException {         
            writeTag(stream);
            // References are written as two bytes, so they must stay within 1 to 65535 to survive
            // the write.
            stream.writeShort(ref);
         }
         boolean equals(Data other) {
            return other.className().equals(name);
         }
         public String toString() {
            return name;
         }
      });
   }  
   
   // Add class data (where the class name is specified as a reference to UTF8 data in the pool)
   public int classData(final int ref) {
      // The reference is not checked here, so it may name an entry that is added later.
      return refOf(new Data() {
         public int tag() {return classTag;}
         public int utf8Ref() {return ref;}
         // The name is looked up on every call rather than captured. During read() an entry may
         // point at one that comes later in the stream, and the lookup throws PoolError until that
         // entry has been added.
         public String stringValue() {return deRef(ref).stringValue();}
         public String className() {return deRef(ref).stringValue();}
         void write(DataOutputStream stream) throws IOException {         
            writeTag(stream);
            stream.writeShort(ref);
         }
          boolean equals(Data other) {
            // Entries match when they share the same UTF8 reference or resolve to the same name. A
            // reference that cannot yet be resolved counts as no match rather than an error.
            try {if (other.utf8Ref() != ref && !other.className().equals(className())) return false;}
            catch (PoolError err) {return false;}
            return true;
         }
        public String toString() {
            return deRef(ref).stringValue();
         }
      });
   }  

   // Add string data (where the string is specified in-line as a string)
   public int stringData(final String value) {
      // The UTF8 entry is added before the String entry that refers to it.
      final int ref=utf8Data(value);
      return refOf(new Data() {
         public int tag() {return stringTag;}
         public int utf8Ref() {return ref;}
         public String stringValue() {return value;}
         void write(DataOutputStream stream) throws IOException {
            writeTag(stream);
            stream.writeShort(ref);
         }
          boolean equals(Data other) {
            return other.stringValue().equals(value);
         }
        public String toString() {
            return "\""+value+"\"";
         }
       });
   }
   
   // Add string data (with the string specified as a reference to UTF8 data in the pool)
   public int stringData(final int ref) {
      // As with classData(int), the reference is not checked when the entry is added.
      return refOf(new Data() {
         public int tag() {return stringTag;}
         public int utf8Ref() {return ref;}
         public String stringValue() {return deRef(ref).stringValue();}
         void write(DataOutputStream stream) throws IOException {
            writeTag(stream);
            stream.writeShort(ref);
         }
          boolean equals(Data other) {
            // Entries match on the same UTF8 reference or on equal resolved text, and unresolvable
            // references count as no match.
            try {if (other.utf8Ref() != ref && !other.stringValue().equals(stringValue())) return false;}
            catch (PoolError err) {return false;}
            return true;
         }
        public String toString() {
            return "\""+deRef(ref).stringValue()+"\"";
         }
       });
   }

   // Private method used as common implementation for several other methods which add data language elements where the class and name specified as strings 
   private int classElementData(final int tag, final String className, final String name, final String type) {
      // The class and name-and-type entries are added, and deduplicated, before this entry, so
      // both captured references already exist when it is written.
      final int classRef=classData(className);
      final int nameAndTypeRef=nameAndTypeData(name,type);
      return refOf(new Data() {
         public int tag() {return tag;}
         public int classRef() {return classRef;}
         public int nameAndTypeRef() {return nameAndTypeRef;}
         public String className() {return className;}
         public String name() {return name;}
         public String descriptor() {return type;}
         void write(DataOutputStream stream) throws IOException {
            writeTag(stream);
            stream.writeShort(classRef);
            stream.writeShort(nameAndTypeRef);
         }
         boolean equals(Data other) {
            // All three strings must match. The other entry may be a reference-based one, which
            // resolves its strings through the pool.
            if (!other.className().equals(className) || !other.name().equals(name) || !other.descriptor().equals(type)) return false;
            return true;
        }
         public String toString() {
            // Only the field, method and interface method tags reach here through the public
            // methods.
            switch(tag()) {
               case fieldRefTag:
               case methodRefTag:  return className+"/"+name+" : "+type;
               case interfaceMethodRefTag: return "I "+className+"/"+name+" : "+type;
               default: return super.toString();
            }
         }
     });
   }  
   
   // Private method used as common implementation for several other methods which add data language elements where the class and name specified by references into UTF8 data in the pool
   private int classElementData(final int tag, final int classRef, final int nameAndTypeRef) {
      // The references are kept unchecked and resolved only when a name, descriptor or class name
      // is asked for.
      return refOf(new Data() {
         public int tag() {return tag;}
         public int classRef() {return classRef;}
         public int nameAndTypeRef() {return nameAndTypeRef;}
         public String className() {return deRef(classRef).className();}
         public String name() {return deRef(nameAndTypeRef).name();}
         public String descriptor() {return deRef(nameAndTypeRef).descriptor();}
         void write(DataOutputStream stream) throws IOException {
            writeTag(stream);
            stream.writeShort(classRef);
            stream.writeShort(nameAndTypeRef);
         }
         boolean equals(Data other) {
            // Entries match when both references are the same, or when class name, name and
            // descriptor all resolve equal. An unresolvable reference counts as no match.
            try {if ((other.classRef() != classRef || other.nameAndTypeRef() != nameAndTypeRef) && 
                (!other.className().equals(className()) || !other.name().equals(name()) || !other.descriptor().equals(descriptor()))) return false;}
            catch (PoolError err) {return false;}
            return true;
         }
         public String toString() {
            switch(tag()) {
               case fieldRefTag:
               case methodRefTag:  return className()+"/"+name()+" : "+descriptor();
               case interfaceMethodRefTag: return "I "+className()+"/"+name()+" : "+descriptor();
               default: return super.toString();
            }
         }
     });
   }  

   // Add data for a reference to a field, where the field's class and name are specified as strings
   public int fieldData(String className, String name, String type) {
      return classElementData(fieldRefTag,className,name,type);
   }
  
   // Add data for a reference to a field, where the field's class and name are specified by references into UTF8 data in the pool
   public int fieldData(int classRef, int nameAndTypeRef) {
      return classElementData(fieldRefTag,classRef,nameAndTypeRef);
   }

   // Add data for a reference to a method, where the method's class and name are specified as strings
   public int methodData(String className, String name, String type) {
      return classElementData(methodRefTag,className,name,type);
   }
  
   // Add data for a reference to a method, where the method's class and name are specified by references into UTF8 data in the pool
   public int methodData(int classRef, int nameAndTypeRef) {
      return classElementData(methodRefTag,classRef,nameAndTypeRef);
   }

   // Add data for a reference to an interface method, where the method's class and name are specified as strings
   public int interfaceMethodData(String className, String name, String type) {
      return classElementData(interfaceMethodRefTag,className,name,type);
   }
  
   // Add data for a reference to an interface method, where the method's class and name are specified by references into UTF8 data in the pool
   public int interfaceMethodData(int classRef, int nameAndTypeRef) {
      return classElementData(interfaceMethodRefTag,classRef,nameAndTypeRef);
   }
   
   // Add data for a name-and-type pair, where the name and type are specified by strings
   public int nameAndTypeData(String name, String type) {
      // Name and descriptor strings are added before the pair so that their references exist for
      // write().
      final int nameRef=utf8Data(name);
      final int typeRef=utf8Data(type);
      return refOf(new Data() {
         public int tag() {return nameAndTypeTag;}
         public int nameRef() {return nameRef;}
         public int typeRef() {return typeRef;}
         public String name() {return name;}
         public String descriptor() {return type;}
         void write(DataOutputStream stream) throws IOException {
            writeTag(stream);
            stream.writeShort(nameRef);
            stream.writeShort(typeRef);
         }
          boolean equals(Data other) {
            if (!other.name().equals(name) || !other.descriptor().equals(type)) return false;
            return true;
         }
        public String toString() {
            return name+" : "+type;
          }
       });
   }
   
   // Add data for a name-and-type pair, where the field's name and type are specified by references into UTF8 data in the pool
   public int nameAndTypeData(final int nameRef, final int typeRef) {
       // Both references are kept unchecked and resolved on each call to name() or descriptor().
       return refOf(new Data() {
         public int tag() {return nameAndTypeTag;}
         public int nameRef() {return nameRef;}
         public int typeRef() {return typeRef;}
         public String name() {return deRef(nameRef).stringValue();}
         public String descriptor() {return deRef(typeRef).stringValue();}
         void write(DataOutputStream stream) throws IOException {
            writeTag(stream);
            stream.writeShort(nameRef);
            stream.writeShort(typeRef);
         }
         boolean equals(Data other) {
           // Entries match when both references are the same or when name and descriptor both
           // resolve equal. An unresolvable reference counts as no match.
           try {if ((other.nameRef() != nameRef || other.typeRef() != typeRef) && 
               (!other.name().equals(name()) || !other.descriptor().equals(descriptor()))) return false;}
            catch (PoolError err) {return false;}
            return true;
         }
        public String toString() {
            return name()+" : "+descriptor();
         }
      });
   }

   // Read or write the class constant poool
   
   // Read the pool as an array of (non-zero!) entries from the input DataStream.
   public void read(DataInputStream stream) throws IOException {
      // The count in the stream is one more than the number of references, so a count of 5 reads
      // four entries, or three when one of them is a long or double.
      int size=stream.readUnsignedShort();
      // Each entry is added through the same methods used to build a pool, so the reference forms
      // do the lookups lazily.
      for (int i=1; i< size; i=size()) readEntry(stream);
   }
   
   // Read a single entry from the input DataStream
   private void readEntry(DataInputStream stream) throws IOException {
      int tag=stream.readUnsignedByte();
      switch (tag) {
         case utf8Tag: {
             utf8Data(stream.readUTF());
             return;
         }
         case integerTag: {
            integerData(stream.readInt());
            return;            
         }
         case floatTag: {
            floatData(stream.readFloat());
            return;
         }
         case longTag: {
             longData(stream.readLong());
            return;
         }
         case doubleTag: {
            doubleData(stream.readDouble());
            return;
         }
         case classTag: {
            // The raw reference is kept as read, because the entry it names may not have been read
            // yet.
            classData(stream.readUnsignedShort());
            return;
         } 
         case stringTag: {
            stringData(stream.readUnsignedShort());
            return;
         } 
         case fieldRefTag: // fall through
         case methodRefTag: // fall through
         case interfaceMethodRefTag: {
            // The tag read from the stream is passed on, so one builder serves all three reference
            // kinds.
            classElementData(tag,stream.readUnsignedShort(),stream.readUnsignedShort());
            return;
         }
         case nameAndTypeTag: {
            nameAndTypeData(stream.readUnsignedShort(),stream.readUnsignedShort());
            return;
         }
         // An unknown tag stops the read, and entries read before it stay in the pool.
         default: throw new IOException("Unrecognised constant tag: "+tag);
      }
   }
   
   // Write the pool as an array of (non-zero!) entries to the output DataStream 
   public void write(DataOutputStream stream) throws IOException {
      // The count is written as entries plus one, the form read() expects. Entries follow in pool
      // order, so the entry at index i is reference i+1.
      stream.writeShort(pool.size()+1);
      for (Enumeration e=pool.elements(); e.hasMoreElements(); ) {
         Data data=(Data)e.nextElement();
         if (data != null) data.write(stream);
      }
   }
   
   
   
}
