package UK.co.selvovia.flexinet.stub.bytecode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the attributes of a class, field, method or code segment, and reads,
 * writes and prints them.
 *
 * <P>
 * Supported attributes: SourceFile, ConstantValue, Exceptions, Code,
 * LineNumberTable and LocalVariableTable.
 */
public final class Attributes {

    /**
     * This class is an abstract class from which all attribute elements are
     * derived.
     */
    public abstract class Element {

        /**
         * The index of the name of this attribute in the constant pool.
         */
        private int nameRef;

        /**
         * Registers the name of this attribute in the constant pool and adds this
         * element to the attributes.
         *
         * @param nameRef The name of this attribute.
         */
        protected void setUp(String nameRef) {

            // Building any Element registers it here, so construction order is the order
            // attributes are written and printed. This is why read() and the factory methods need
            // not add the returned element themselves.
            this.nameRef = pool.utf8Data(nameRef);
            attributes.addElement(this);
        }

        /**
         * Get the index of the name of this attribute.
         * 
         * @return The index of this attributes name string in the constant pool.
         */
        public int nameRef() {

            return nameRef;
        }

        /**
         * Get the name of this attribute.
         * 
         * @return The name of this attribute.
         */
        public String name() {

            return pool.deRef(nameRef).stringValue();
        }

        /**
         * Calculate the size this element takes up in the class file, this is called by
         * writeHeader().
         *
         * @return The size of this attribute.
         */
        abstract int size();

        /**
         * This writes the standard attribute header: attribute type index, and length.
         *
         * @param os The DataOutputStream to write to.
         * @throws IOException Thrown if there is an IOException.
         */
        protected void writeHeader(DataOutputStream os) throws IOException {

            os.writeShort(nameRef);
            // size() includes the 6-byte header (2-byte name index, 4-byte length), which the
            // stored length excludes. For example, SourceFile has size 8 and length 2.
            os.writeInt(size() - 6);
        }

        /**
         * This allows the attribute element to be written out to an output stream.
         *
         * @param os The DataOutputStream to write to.
         * @throws IOException Thrown if there is an IOException.
         */
        abstract void write(DataOutputStream os) throws IOException;

        /**
         * Write a number of spaces to a stream.
         *
         * @param ps The stream to write to.
         * @param i The number of spaces to write.
         */
        protected void indent(PrintWriter ps, int i) {

            for (int count = 0; count < i; count++) {
                ps.print(' ');
            }
        }

        /**
         * Write an indented string representation of this attribute.
         *
         * @param ps The stream to write to.
         * @param i The indentation value for writing.
         */
        public void print(PrintWriter ps, int i) {

            indent(ps, i);
            ps.println("[" + name() + " ...]");
        }
    }

    /**
     * The Element for the source file name.
     */
    public final class SourceFile extends Element {

        /**
         * The index of the source file name in the constant pool.
         */
        private int sourceRef;

        /**
         * Constructor which sets up this attribute.
         *
         * @param sourceRef The index of the name of the source file.
         */
        SourceFile(int sourceRef) {

            setUp("SourceFile");
            this.sourceRef = sourceRef;
        }

        /**
         * Get the total size in bytes of this attribute.
         */
        public int size() {

            // 6 header bytes plus one 2-byte constant pool index.
            return 8;
        }

        /**
         * Write this attribute to a DataOutputStream.
         *
         * @param os The DataOutputStream.
         * @throws IOException If this attribute cannot be written out to the stream.
         */
        void write(DataOutputStream os) throws IOException {

            writeHeader(os);
            os.writeShort(sourceRef);
        }

        /**
         * Write the String representation of this attribute.
         *
         * @param ps The stream to write to.
         * @param i The indentation value for writing.
         */
        public void print(PrintWriter ps, int i) {

            indent(ps, i);
            ps.println("[SourceFile = " + pool.deRef(sourceRef).stringValue() + "]");
        }
    }

    /**
     * The attribute element for keeping track of the line number in source level debugging.
     */
    public class LineNumberTable extends Element {

        /**
         * Hold the mapping between the program counter where a line starts
         * and the line number.
         */
        private Vector table = new Vector();

        /**
         * Constructor which sets up this attribute.
         */
        LineNumberTable() {

            setUp("LineNumberTable");
        }

        /**
         * Add a line number entry to the table.
         */
        void addLineNumber(int pc, int line) {

            // Stored as {pc, line}, the order in which write() emits them.
            table.addElement(new int[]{pc, line});
        }

        /**
         * Get the total size in bytes of this attribute.
         */
        public int size() {

            // 6 header bytes, a 2-byte count, then 4 bytes per entry.
            return 8 + 4 * table.size();
        }

        /**
         * Write this attribute to a DataOutputStream.
         *
         * @param os The DataOutputStream.
         * @throws IOException If this attribute cannot be written out to the stream.
         */
        void write(DataOutputStream os) throws IOException {

            writeHeader(os);
            os.writeShort(table.size());
            for (Enumeration e = table.elements(); e.hasMoreElements();) {
                int v[] = (int[]) (e.nextElement());
                os.writeShort(v[0]);
                os.writeShort(v[1]);
            }
        }

        /**
         * Write the String representation of this attribute.
         *
         * @param ps The stream to write to.
         * @param i The indentation value for writing.
         */
        public void print(PrintWriter ps, int i) {

            indent(ps, i);
            ps.println("[LineNumberTable:");
            i += 1;
            for (Enumeration e = table.elements(); e.hasMoreElements();) {
                indent(ps, i);
                int v[] = (int[]) (e.nextElement());
                ps.println("#" + v[0] + " : " + v[1]);
            }
            indent(ps, i - 1);
            ps.println("]");
        }
    }

    /**
     * The Element type representing the constant value of a field.
     */
    public class ConstantValue extends Element {

        /**
         * A reference to the constant value in the constant pool.
         */
        private int valueRef;

        /**
         * Constructor which sets up this attribute.
         *
         * @param valueRef The reference to a constant value in the constant pool.
         */
        ConstantValue(int valueRef) {

            setUp("ConstantValue");
            this.valueRef = valueRef;
        }

        /**
         * Get the total size in bytes of this attribute.
         */
        public int size() {

            return 8;
        }

        /**
         * Write this attribute to a DataOutputStream.
         *
         * @param os The DataOutputStream.
         * @throws IOException If this attribute cannot be written out to the stream.
         */
        void write(DataOutputStream os) throws IOException {

            writeHeader(os);
            os.writeShort(valueRef);
        }

        /**
         * Write the String representation of this attribute.
         *
         * @param ps The stream to write to.
         * @param i The indentation value for writing.
         */
        public void print(PrintWriter ps, int i) {

            indent(ps, i);
            // Prints the pool entry itself rather than its string value.
            ps.println("[ConstantValue = " + pool.deRef(valueRef) + "]");
        }
    }

    /**
     * The attribute Element for local variables, and parameters used in a code segment
     * within a method.
     *
     * <P>
     * Variables in scope are kept by name; once their scope is ended with
     * setLocalVariableEnd() they are kept under their own entry, and their
     * variable slots become free for reuse.
     */
    public class LocalVariableTable extends Element {

        /**
         * The local variable table data structures. Variables in scope are
         * indexed by variable name. Each element is an array of:
         *
         * <P>
         * Details:
         * <UL>
         * 	<LI>startPc  == start program counter for this variable start code
         * 	<LI>length   == the program counter length of this variable
         * 	<LI>nameRef  == the name entry index in the constant pool
         * 	<LI>descrRef == the descriptor entry index in the constant pool
         * 	<LI>index    == the variable number
         * </UL>
         */
        private Hashtable table = new Hashtable(10);

        /**
         * The occupancy of the variable slots; a null element is a free slot.
         */
        private Vector space;

        /**
         * The number of variable slots used.
         */
        private int varSpace;

        /**
         * Just a standard constructor to build the attribute table for a given constant pool.
         */
        LocalVariableTable() {

            setUp("LocalVariableTable");
        }

        /**
         * Add a new local variable to this table, for a method.
         *
         * @param name The variable name.
         * @param startPc The program counter at which it is created.
         * @param length The length of the program for this variable.
         * @param nameRef The index in the constant pool for the name entry.
         * @param descRef The index in the constant pool for the descriptor entry.
         * @param index The variable number.
         */
        void addLocalVariable(String name, int startPc, int length, int nameRef, int descRef, int index) {

            int[] result = new int[]{startPc, length, nameRef, descRef, index};
            // Keyed by name, so adding a second in-scope variable with the same name replaces the
            // first, and the replaced entry is not written.
            table.put(name, result);
        }

        /**
         * Add a local variable entry as read from a class file.
         *
         * @param startPc The program counter at location variable created.
         * @param length The length of the variable.
         * @param nameRef The index in the constant pool for the name entry.
         * @param descRef The index in the constant pool for the descriptor entry.
         * @param index The index number of the variable.
         */
        void addLocalVariable(int startPc, int length, int nameRef, int descRef, int index) {

            int[] result = new int[]{startPc, length, nameRef, descRef, index};
            String descriptor = pool.deRef(descRef).stringValue();
            // The array itself is the key, so each entry read from a file is kept separately even
            // when values repeat. Such entries are never found by name, so exists() and the
            // lookups return false, null or -1 for them.
            table.put(result, result);
            // Keeps the end of the highest slot seen. For example, if spaceFor gives 2 for an
            // entry at index 3, varSpace becomes at least 5.
            varSpace = Math.max(index + ByteCode.spaceFor(descriptor), varSpace);
        }

        /**
         * This adds a new local variable to the table, placing it in the first free
         * variable slot (or pair of slots for double sized types).
         *
         * @param startPc The program counter at which it is created.
         * @param name The name of the variable.
         * @param descriptor The descriptor.
         */
        public void addLocalVariable(int startPc, String name, String descriptor) {

            int nameRef = pool.utf8Data(name);
            int descRef = pool.utf8Data(descriptor);
            int index = 0;
            boolean set = false;
            boolean big = ByteCode.doubleSized(descriptor);
            // The first variable always takes index 0 (and 1 if wide).
            if (space == null) {
                space = new Vector();
                space.addElement(name);
                if (big) {
                    space.addElement(name);
                }
            }
            else {
                int max = space.size();
                for (int count = 0; count < max && !set; count++) {
                    if (space.elementAt(count) == null) // is empty
                    {
                        if (big) {
                            // A wide variable in the last free slot reuses that slot and appends
                            // one more. For example, with slots [a, null] it takes index 1 and the
                            // vector grows to 3.
                            if (count + 1 == max) {
                                index = count;
                                space.setElementAt(name, index);
                                space.addElement(name);
                                set = true;
                            }
                            else {
                                // Two adjacent free slots are needed here: count moves to the
                                // second slot, and if that is free both are filled and count steps
                                // back so the loop ends. If the second slot is taken, the loop
                                // goes on past it, since it is occupied anyway.
                                index = count++;
                                if (space.elementAt(count) == null) {
                                    space.setElementAt(name, count--);
                                    space.setElementAt(name, count);
                                    set = true;
                                }
                            }
                        }
                        else {
                            index = count;
                            space.setElementAt(name, index);
                            set = true;
                        }
                    }
                }
                // No gap fits, so the variable goes at the end. For example, with 3 slots in use,
                // a wide variable takes indexes 3 and 4.
                if (!set) {
                    index = max;
                    space.addElement(name);
                    if (big) {
                        space.addElement(name);
                    }
                }
            }
            // The slot vector only grows, because freed slots are set to null rather than removed.
            // Its size is therefore the highest number of slots ever in use.
            varSpace = space.size();
            // A length of 0 marks a variable whose scope has not ended. complete() fills in the
            // length of any entry still at 0.
            addLocalVariable(name, startPc, 0, nameRef, descRef, index);
        }

        /**
         * Returns a boolean stating whether a local variable exists, and is in scope.
         *
         * @param name The variable name to check.
         * @return The exist state of the variable.
         */
        public boolean exists(String name) {

            return table.containsKey(name);
        }

        /**
         * Get the descriptor type of a local variable of a given name.
         *
         * @param name The variable name to check.
         * @return A descriptor string type, or null if there is no such variable.
         */
        public String getLocalVariableType(String name) {

            int[] result = (int[]) (table.get(name));
            if (result == null) {
                return null;
            }
            // Element 3 holds the descriptor index.
            return pool.deRef(result[3]).stringValue();
        }

        /**
         * Get a zero based index number of a local variable of a given name.
         *
         * @param name The variable name to check.
         * @return The zero based index number, or -1 if there is no such variable.
         */
        public int getLocalVariableIndex(String name) {

            int[] result = (int[]) (table.get(name));
            if (result == null) {
                return -1;
            }
            // Element 4 holds the slot number.
            return result[4];
        }

        /**
         * This ends the scope of a variable and frees its variable slots.
         *
         * @param name The variable name to check.
         * @param endPc The program counter for the end of this variable.
         * @return Whether a variable of that name was in scope.
         */
        public boolean setLocalVariableEnd(String name, int endPc) {

            int[] result = (int[]) table.remove(name);
            if (result == null) {
                return false;
            }
            // The length is the distance from the start. For example, startPc 4 and endPc 20 store
            // 16.
            result[1] = endPc - result[0];
            // The ended entry is re-keyed by its own array, so it is still written but no longer
            // found by name. A later variable may then reuse the same name.
            table.put(result, result);
            int index = result[4];
            // Frees the slot or slots so addLocalVariable() can reuse them. The slot vector is
            // never shortened, so space() is unchanged.
            space.setElementAt(null, index);
            String descriptor = pool.deRef(result[3]).stringValue();
            if (ByteCode.doubleSized(descriptor)) {
                space.setElementAt(null, index + 1);
            }
            return true;
        }

        /**
         * Sets the length of every variable whose scope has not been ended to
         * reach the given end of the code.
         *
         * @param loop The program counter at the end of the method.
         */
        void complete(int loop) {

            for (Enumeration e = table.elements(); e.hasMoreElements();) {
                int [] result = (int []) (e.nextElement());
                // Any entry with length 0 counts as open, including one ended at its own start pc,
                // so it too is stretched to the end. For example, start 4 and loop 30 gives length
                // 26.
                if (result[1] == 0) {
                    result[1] = loop - result[0];
                }
            }
        }

        public int space() {

            return varSpace;
        }

        /**
         * Get the total size in bytes of this attribute.
         */
        public int size() {

            // 6 header bytes, a 2-byte count, then 10 bytes per entry, counting both in-scope and
            // ended entries.
            return 8 + 10 * table.size();
        }

        /**
         * Write this attribute to a DataOutputStream.
         *
         * @param os The DataOutputStream.
         * @throws IOException If this attribute cannot be written out to the stream.
         */
        void write(DataOutputStream os) throws IOException {

            writeHeader(os);
            os.writeShort(table.size());
            // Hashtable enumeration order is unspecified, so entries are not written in the order
            // they were added.
            for (Enumeration e = table.elements(); e.hasMoreElements();) {
                int[] v = (int[]) (e.nextElement());
                for (int count = 0; count < 5; count++) {
                    // Five shorts per entry in the order startPc, length, nameRef, descRef, index,
                    // matching the class file local variable entry. This gives the 10 bytes per
                    // entry counted in size().
                    os.writeShort(v[count]);
                }
            }
        }

        /**
         * Write the String representation of this attribute.
         *
         * @param ps The stream to write to.
         * @param i The indentation value for writing.
         */
        public void print(PrintWriter ps, int i) {

            indent(ps, i);
            ps.println("[LocalVariableTable:");
            i += 1;
            for (Enumeration e = table.elements(); e.hasMoreElements();) {
                indent(ps, i);
                int v[] = (int[]) (e.nextElement());
                int startPc = v[0];
                // The end is derived from the start and length, so an open variable prints the
                // same start and end.
                int endPc = startPc + v[1];
                int index = v[4];
                String name = pool.deRef(v[2]).stringValue();
                String type = pool.deRef(v[3]).stringValue();
                ps.println("[" + index + "] " + name + " : " + type + "[" + startPc + "-" + endPc + "]");
            }
            indent(ps, i - 1);
            ps.println("]");
        }
    }

    /**
     * The element which represents the exceptions for a method.
     */
    public class Exceptions extends Element {

        /**
         * Vector in order of occurence.
         */
        private Vector table = new Vector();

        /**
         * Just a standard constructor to build the attribute table for a given constant pool.
         */
        Exceptions() {

            setUp("Exceptions");
        }

        void addException(int ref) {

            table.addElement(new Integer(ref));
        }

        public void addException(String pointer) {

            // The name is stored as the index of a Class entry from classData.
            addException(pool.classData(pointer));
        }

        /**
         * Get the total size in bytes of this attribute.
         */
        public int size() {

            // 6 header bytes, a 2-byte count, then a 2-byte index per exception.
            return 8 + 2 * table.size();
        }

        /**
         * Write this attribute to a DataOutputStream.
         *
         * @param os The DataOutputStream.
         * @throws IOException If this attribute cannot be written out to the stream.
         */
        void write(DataOutputStream os) throws IOException {

            writeHeader(os);
            os.writeShort(table.size());
            for (Enumeration e = table.elements(); e.hasMoreElements();) {
                Integer v = (Integer) (e.nextElement());
                os.writeShort(v.intValue());
            }
        }

        /**
         * Write the String representation of this attribute.
         *
         * @param ps The stream to write to.
         * @param i The indentation value for writing.
         */
        public void print(PrintWriter ps, int i) {

            indent(ps, i);
            ps.println("[Exceptions:");
            i += 1;
            for (Enumeration e = table.elements(); e.hasMoreElements();) {
                indent(ps, i);
                Integer v = (Integer) (e.nextElement());
                ps.println(pool.deRef(v.intValue()).stringValue());
            }
            indent(ps, i - 1);
            ps.println("]");
        }
    }

    /**
     * The Element for the byte code of a method.
     *
     * <P>
     * Format:
     * <UL>
     * 	<LI>unsigned short max_stack;
     * 	<LI>unsigned short max_local_vars;
     * 	<LI>unsigned int code_length;
     * 	<LI>code[code_length] (as unsigned char),
     * 	<LI>unsigned short exception_table_length;
     * 	<LI>{unsigned short start_pc;
     * 		 unsigned short end_pc;
     * 		 unsigned short handler_pc;
     * 		 unsigned short catch_type;
     * 		 }.
     * 	<LI>unsigned short attributes_count;
     * 	<LI>{type_attribute}.
     * </UL>
     */
    public class Code extends Element {

        /**
         * Cached sizes; -1 means not yet calculated.
         */
        int stackSpace = -1;

        int varSpace = -1;

        int codeSpace = -1;

        int size = -1;

        /**
         * The ByteCode program that this element holds.
         */
        ByteCode code;

        /**
         * Constructor which sets up this attribute for code read from a class file.
         *
         * @see ByteCode
         * @param stackSpace The number of stack cells required for the method.
         * @param varSpace The number of local variable cells required for the method.
         * @param codeSpace The size of the code for this method.
         */
        Code(int stackSpace, int varSpace, int codeSpace) {

            setUp("Code");
            // Values read from the class file fill the caches, so they are written back as read
            // rather than recomputed.
            this.stackSpace = stackSpace;
            this.varSpace = varSpace;
            this.codeSpace = codeSpace;
            this.code = new ByteCode(pool);
        }

        /**
         * This sets up a new Code Element for a method, declaring a variable for each
         * argument in the method descriptor.
         *
         * @param names The names of each argument.
         * @param descriptor The descriptor of the method this is to implement.
         * @param method The name of the method.
         * @throws CodeException If the descriptor does not match the argument names.
         */
        Code(String[] names, String descriptor, String method) throws CodeException {

            // The return descriptor is everything after ')'. For example, "(ILjava/lang/String;)V"
            // gives "V".
            String retval = descriptor.substring(descriptor.indexOf(')') + 1);
            // The element is registered before the descriptor is checked, so it is already in the
            // attribute list if a CodeException follows.
            setUp("Code");
            code = new ByteCode(retval, pool, method);
            int max = names.length;
            // Starts at 1 to skip the leading '('.
            int from = 1;
            int to = from;
            for (int count = 0; count < max; count++) {
                // Each name consumes exactly one argument type. 'V' or ')' reached early means
                // there are more names than arguments, and this throws.
                switch (descriptor.charAt(from)) {
                    case 'B':
                    case 'C':
                    case 'D':
                    case 'F':
                    case 'I':
                    case 'J':
                    case 'S':
                    case 'Z':
                        to = from + 1;
                        break;
                    case 'L':
                        // An object type runs through its closing ';'. For example,
                        // "Ljava/lang/String;" is 18 characters.
                        to = descriptor.indexOf(';', from) + 1;
                        break;
                    case '[':
                        to = from + 1;
                        // Count the number of array dimensions in this item.
                        while (descriptor.charAt(to) == '[') {
                            to++;
                        }
                        // If it is an object, get the enclosing ';' char.
                        if (descriptor.charAt(to) == 'L') {
                            to = descriptor.indexOf(';', to) + 1;
                        }
                        else {
                            to++;
                        }
                        break;
                    default:
                        throw new CodeException("Method argument error in type \"" + descriptor + "\".");
                }
                code.newVar(names[count], descriptor.substring(from, to));
                from = to;
            }
            // If any argument types remain after all names are used, there are fewer names than
            // arguments, and this throws.
            if (descriptor.charAt(from) != ')') {
                throw new CodeException("Method argument error in type \"" + descriptor + "\".");
            }
        }

        /**
         * Get the total size in bytes of this attribute.
         */
        public int size() {

            // Defers to ByteCode until a size is stored in the field.
            if (size == -1) {
                return code.size();
            }
            return size;
        }

        /**
         * Get the number of stack cells required for this method; calculated once
         * and then cached.
         *
         * @see ByteCode#stackSpace
         * @return The number of cells required on the stack.
         */
        public int stackSpace() throws CodeException {

            // Computed once. Later changes to the ByteCode are not reflected, so the code must be
            // complete before write() or print() is first called.
            if (stackSpace == -1) {
                return stackSpace = code.stackSpace();
            }
            return stackSpace;
        }

        /**
         * Get the number of local variable cells required for this method;
         * calculated once and then cached.
         *
         * @see ByteCode#localVariableSpace
         * @return The size required for the local variables of this method.
         */
        public int localVariableSpace() {

            if (varSpace == -1) {
                return varSpace = code.localVariableSpace();
            }
            return varSpace;
        }

        /**
         * Get the size of the byte code segment for this method; calculated once
         * and then cached.
         *
         * @see ByteCode#codeSpace
         * @return The size of the code segment to be added to an output stream.
         */
        public int codeSpace() {

            if (codeSpace == -1) {
                return codeSpace = code.codeSpace();
            }
            return codeSpace;
        }

        /**
         * Read the next byte code instruction.
         *
         * @param is The DataInputStream.
         * @return The location of the next instruction.
         * @throws IOException Unimplemented instruction error, or stream error.
         */
        int readInstruction(DataInputStream is) throws IOException {

            return code.readInstruction(is);
        }

        /**
         * A handler type to be read from the file.
         *
         * @see ByteCode
         * @param is The DataInputStream.
         */
        void readHandler(DataInputStream is) throws IOException {

            code.readHandler(is);
        }

        /**
         * Read in the attributes of a ByteCode program.
         *
         * @see ByteCode
         * @param is The DataInputStream.
         */
        void readAttributes(DataInputStream is) throws IOException {

            code.readAttributes(is);
        }

        /**
         * Write this attribute to a DataOutputStream.
         *
         * @param os The DataOutputStream.
         * @throws IOException A code error, or stream error.
         */
        void write(DataOutputStream os) throws IOException {

            writeHeader(os);
            // The field order follows the Code attribute layout described on the class. A
            // CodeException is rewrapped so that callers only see IOException.
            try {
                // max_stack_elements, max_locals_elements.
                os.writeShort(stackSpace());
                os.writeShort(localVariableSpace());
                // code_length, code.
                os.writeInt(codeSpace());
                code.writeCode(os);
                // exceptions_table_length, exceptions_table.
                os.writeShort(code.exceptionHandlers());
                code.writeHandlers(os);
                // attributes_count, attributes.
                code.attributes().write(os);
            }
            catch (CodeException e) {
                throw new IOException("Code Error: " + e.getMessage());
            }
        }

        /**
         * Write a string representation of this Code element.
         *
         * @param ps The stream to write the data to.
         * @param i the number of leading spaces for an item.
         */
        public void print(PrintWriter ps, int i) {

            indent(ps, i);
            ps.println("[Code:");
            i += 1;
            indent(ps, i);
            // A stack calculation failure is printed in place, and the rest of the dump still
            // follows.
            try {
                ps.println("Stack " + stackSpace());
            }
            catch (CodeException e) {
                ps.println("Error: " + e);
            }
            indent(ps, i);
            ps.println("Variables " + localVariableSpace());
            indent(ps, i);
            ps.println("Code " + codeSpace());
            code.printCode(ps, i);
            code.printHandlerData(ps, i);
            code.attributes().print(ps, i);
            indent(ps, i - 1);
            ps.println("]");
        }
    }

    /**
     * The attribute elements of this attributes class.
     */
    private Vector attributes = new Vector();

    /**
     * The shared constant pool of the class.
     */
    protected Pool pool;

    /**
     * Constructor.
     *
     * @param pool The Pool place to add the attribute strings to.
     */
    public Attributes(Pool pool) {

        this.pool = pool;
    }

    /**
     * Get the size all the attributes take up.
     *
     * @return The size in bytes.
     */
    public int size() {

        int count = 0;
        for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
            count += ((Element) e.nextElement()).size();
        }
        return count;
    }

    /**
     * Get the total number of attributes in this Attributes.
     *
     * @return The number of attributes.
     */
    public int count() {

        return attributes.size();
    }

    /**
     * Remove an element from this attributes class.
     *
     * @param im The attribute to remove.
     */
    public void removeElement(Element im) {

        // Element does not override equals, so this removes the exact instance given.
        attributes.removeElement(im);
    }

    /**
     * Write out the contents of this attribute to an output stream.
     *
     * @param os The DataOutputStream to use.
     * @throws IOException
     */
    public void write(DataOutputStream os) throws IOException {

        // writeShort keeps only the low 16 bits, so the count is valid up to 65535 attributes.
        os.writeShort(attributes.size());
        for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
            ((Element) e.nextElement()).write(os);
        }
    }

    /**
     * This will load in the attributes from an input stream.
     *
     * @param is The input stream to process.
     * @throws IOException On a stream error or an unexpected attribute type.
     */
    public void read(DataInputStream is) throws IOException {

        int count = is.readUnsignedShort();
        for (int var = 0; var < count; var++) {
            int attNameRef = is.readUnsignedShort();
            String type = pool.deRef(attNameRef).stringValue();
            if (type.equals("SourceFile")) {
                // The returned element is discarded because its constructor has already added it
                // to this list.
                sourceFile(is);
            }
            else if (type.equals("LineNumberTable")) {
                lineNumberTable(is);
            }
            else if (type.equals("ConstantValue")) {
                constantValue(is);
            }
            else if (type.equals("LocalVariableTable")) {
                localVariableTable(is);
            }
            else if (type.equals("Exceptions")) {
                exceptions(is);
            }
            else if (type.equals("Code")) {
                code(is);
            }
            else {
                // Any attribute type outside the six supported ones stops reading instead of being
                // skipped.
                throw new IOException("Unexpected attribute type: " + type + ".");
            }
        }
    }

    /**
     * Write the String representation of this attributes table.
     *
     * <P>
     * This displays each one in order of occurence.
     *
     * @param ps The stream to write to.
     * @param i The indentation value for writing.
     */
    public void print(PrintWriter ps, int i) {

        int count = count();
        for (int k = 0; k < i; k++) {
            ps.print(' ');
        }
        if (count == 0) {
            ps.println("No attributes");
            return;
        }
        // "attribute:" for one, "attributes:" otherwise.
        ps.println(count + " attribute" + (count == 1 ? ":" : "s:"));
        i += 1;
        for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
            ((Element) (e.nextElement())).print(ps, i);
        }
    }

    /**
     * Read a SourceFile attribute from a stream.
     *
     * @param is The input stream to process.
     * @return The source file attribute element.
     */
    private SourceFile sourceFile(DataInputStream is) throws IOException {

        int len = is.readInt();
        // SourceFile and ConstantValue bodies are always exactly one 2-byte index.
        if (len != 2) {
            throw new IOException("Error in attribute.");
        }
        return new SourceFile(is.readUnsignedShort());
    }

    /**
     * Create a SourceFile attribute.
     *
     * @param name The name of the source file.
     * @return The source file attribute element.
     */
    public SourceFile sourceFile(String name) {

        return new SourceFile(pool.utf8Data(name));
    }

    /**
     * Read a LineNumberTable attribute from a stream.
     *
     * @param is The input stream to process.
     * @return The LineNumberTable attribute element.
     */
    private LineNumberTable lineNumberTable(DataInputStream is) throws IOException {

        int len = is.readInt();
        int attSize = is.readUnsignedShort();
        LineNumberTable att = new LineNumberTable();
        for (int k = 0; k < attSize; k++) {
            int startPC = is.readUnsignedShort();
            int lineNum = is.readUnsignedShort();
            att.addLineNumber(startPC, lineNum);
        }
        // Checked after the entries are read. For example, 3 entries need a stored length of 14,
        // which is 20 minus the 6-byte header.
        if (len != att.size() - 6) {
            throw new IOException("Error in attribute.");
        }
        return att;
    }

    /**
     * Create an empty LineNumberTable attribute.
     *
     * @return The LineNumberTable attribute element.
     */
    public LineNumberTable lineNumberTable() {

        return new LineNumberTable();
    }

    /**
     * Read a ConstantValue attribute from a stream.
     *
     * @param is The input stream to process.
     * @return The ConstantValue attribute element.
     */
    private ConstantValue constantValue(DataInputStream is) throws IOException {

        int len = is.readInt();
        if (len != 2) {
            throw new IOException("Error in attribute.");
        }
        return new ConstantValue(is.readUnsignedShort());
    }

    /**
     * Create a ConstantValue attribute.
     *
     * @param value The value of the attribute.
     * @return The ConstantValue attribute element.
     */
    public ConstantValue constantValue(int value) {

        return new ConstantValue(pool.integerData(value));
    }

    public ConstantValue constantValue(short value) {

        return new ConstantValue(pool.integerData(value));
    }

    public ConstantValue constantValue(char value) {

        return new ConstantValue(pool.integerData(value));
    }

    public ConstantValue constantValue(byte value) {

        return new ConstantValue(pool.integerData(value));
    }

    public ConstantValue constantValue(boolean value) {

        // A boolean is stored as the integer 1 or 0.
        return new ConstantValue(pool.integerData((value) ? 1 : 0));
    }

    /**
     * Read a LocalVariableTable attribute from a stream.
     *
     * @param is The input stream to process.
     * @return The LocalVariableTable attribute element.
     */
    private LocalVariableTable localVariableTable(DataInputStream is) throws IOException {

        int len = is.readInt();
        int attSize = is.readUnsignedShort();
        LocalVariableTable att = new LocalVariableTable();
        for (int k = 0; k < attSize; k++) {
            att.addLocalVariable(is.readUnsignedShort(), is.readUnsignedShort(), is.readUnsignedShort(), is.readUnsignedShort(), is.readUnsignedShort());
        }
        if (len != att.size() - 6) {
            throw new IOException("Error in attribute.");
        }
        return att;
    }

    /**
     * Create an empty LocalVariableTable attribute.
     *
     * @return The LocalVariableTable attribute element.
     */
    public LocalVariableTable localVariableTable() {

        // Each call creates and registers a new table, so calling both this and
        // addLocalVariableTable() adds two.
        return new LocalVariableTable();
    }

    /**
     * Create an empty LocalVariableTable attribute.
     *
     * @return The LocalVariableTable attribute element.
     */
    public LocalVariableTable addLocalVariableTable() {

        return new LocalVariableTable();
    }

    /**
     * Read an Exceptions attribute from a stream.
     *
     * @param is The input stream to process.
     * @return The Exceptions attribute element.
     */
    private Exceptions exceptions(DataInputStream is) throws IOException {

        int len = is.readInt();
        int attSize = is.readUnsignedShort();
        Exceptions att = new Exceptions();
        for (int k = 0; k < attSize; k++) {
            att.addException(is.readUnsignedShort());
        }
        if (len != att.size() - 6) {
            throw new IOException("Error in attribute.");
        }
        return att;
    }

    /**
     * Create an Exceptions attribute from the first entries of an array.
     *
     * @param exceps The exception names.
     * @param size The number of entries to use.
     * @return The Exceptions attribute element.
     */
    public Exceptions exceptions(String[] exceps, int size) {

        Exceptions att = new Exceptions();
        // Only the first size names are used. A size larger than the array throws
        // ArrayIndexOutOfBoundsException.
        for (int count = 0; count < size; count++) {
            att.addException(exceps[count]);
        }
        return att;
    }

    public Exceptions exceptions(String[] exceps) {

        return exceptions(exceps, exceps.length);
    }

    /**
     * Create a Code attribute for a method - the argument list should come in as
     * a descriptor: "(...)V".
     *
     * @param argList The names of the arguments being passed to this method.
     * @param dataFlow The descriptor of this method.
     * @param funcName The name of this method.
     * @return The ByteCode program of the Code attribute element.
     * @throws CodeException If the descriptor does not match the argument names.
     */
    public ByteCode code(String[] argList, String dataFlow, String funcName) throws CodeException {

        // Returns the ByteCode program, not the element. The Code element stays registered in this
        // attribute list.
        return (new Code(argList, dataFlow, funcName)).code;
    }

    /**
     * Read a Code attribute from a stream.
     *
     * @param is The input stream to process.
     * @return The Code attribute element.
     */
    private Code code(DataInputStream is) throws IOException {

        int len = is.readInt();
        int maxStack = is.readUnsignedShort();
        int maxLocals = is.readUnsignedShort();
        int codeLength = is.readInt();
        Code att = new Code(maxStack, maxLocals, codeLength);
        // readInstruction returns the offset of the next instruction, so reading must land exactly
        // on codeLength. Going past it means an instruction crossed the end of the code. At least
        // one instruction is always read, so a codeLength of 0 fails.
        while (true) {
            int pc = att.readInstruction(is);
            if (pc >= codeLength) {
                if (pc == codeLength) {
                    break;
                }
                throw new IOException("Error in reading byte code instructions, wrong size.");
            }
        }
        int handlerTableLength = is.readUnsignedShort();
        for (int var = 0; var < handlerTableLength; var++) {
            att.readHandler(is);
        }
        att.readAttributes(is);
        // The length is checked only after the whole body is consumed, so on failure the stream
        // has moved on and the element is already registered.
        if (len != att.size() - 6) {
            throw new IOException("Error in attribute.");
        }
        return att;
    }
}
