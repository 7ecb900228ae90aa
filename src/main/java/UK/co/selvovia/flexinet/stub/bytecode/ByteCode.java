package UK.co.selvovia.flexinet.stub.bytecode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The body of a Code attribute: the instructions of one method, its
 * exception handlers and its own attributes. Read from a class file it can be
 * written back and printed. Built with the *_i methods it is a small
 * assembler: it follows the stack depth of each instruction and keeps the
 * local variables in a LocalVariableTable, so that max_stack and max_locals
 * come out right.
 */

public class ByteCode
{
	/**
	 * The mnemonics, by opcode.
	 */
	private static final String[] names = (
		"nop aconst_null iconst_m1 iconst_0 iconst_1 iconst_2 iconst_3 iconst_4 " +
		"iconst_5 lconst_0 lconst_1 fconst_0 fconst_1 fconst_2 dconst_0 dconst_1 " +
		"bipush sipush ldc ldc_w ldc2_w iload lload fload " +
		"dload aload iload_0 iload_1 iload_2 iload_3 lload_0 lload_1 " +
		"lload_2 lload_3 fload_0 fload_1 fload_2 fload_3 dload_0 dload_1 " +
		"dload_2 dload_3 aload_0 aload_1 aload_2 aload_3 iaload laload " +
		"faload daload aaload baload caload saload istore lstore " +
		"fstore dstore astore istore_0 istore_1 istore_2 istore_3 lstore_0 " +
		"lstore_1 lstore_2 lstore_3 fstore_0 fstore_1 fstore_2 fstore_3 dstore_0 " +
		"dstore_1 dstore_2 dstore_3 astore_0 astore_1 astore_2 astore_3 iastore " +
		"lastore fastore dastore aastore bastore castore sastore pop " +
		"pop2 dup dup_x1 dup_x2 dup2 dup2_x1 dup2_x2 swap " +
		"iadd ladd fadd dadd isub lsub fsub dsub " +
		"imul lmul fmul dmul idiv ldiv fdiv ddiv " +
		"irem lrem frem drem ineg lneg fneg dneg " +
		"ishl lshl ishr lshr iushr lushr iand land " +
		"ior lor ixor lxor iinc i2l i2f i2d " +
		"l2i l2f l2d f2i f2l f2d d2i d2l " +
		"d2f i2b i2c i2s lcmp fcmpl fcmpg dcmpl " +
		"dcmpg ifeq ifne iflt ifge ifgt ifle if_icmpeq " +
		"if_icmpne if_icmplt if_icmpge if_icmpgt if_icmple if_acmpeq if_acmpne goto " +
		"jsr ret tableswitch lookupswitch ireturn lreturn freturn dreturn " +
		"areturn return getstatic putstatic getfield putfield invokevirtual invokespecial " +
		"invokestatic invokeinterface invokedynamic new newarray anewarray arraylength athrow " +
		"checkcast instanceof monitorenter monitorexit wide multianewarray ifnull ifnonnull " +
		"goto_w jsr_w").split(" ");
	
	/**
	 * The operands, by opcode: '-' none, 'b' signed byte, 'v' variable
	 * (u1), 'c' pool (u1), 'n' array type (u1), 's' signed short, 'C' pool
	 * (u2), 'j' branch (s2), 'i' iinc, 'm' multianewarray, 'I'
	 * invokeinterface, 'D' invokedynamic, 'J' branch (s4), 'w' wide, 't'
	 * tableswitch, 'l' lookupswitch.
	 */
	private static final char[] formats = new char[names.length];
	
	static
	{
		int op;
		for (op = 0; op < formats.length; op++) formats[op] = '-';
		formats[0x10] = 'b';
		formats[0x11] = 's';
		formats[0x12] = 'c';
		formats[0x13] = formats[0x14] = 'C';
		for (op = 0x15; op <= 0x19; op++) formats[op] = 'v';
		for (op = 0x36; op <= 0x3a; op++) formats[op] = 'v';
		formats[0x84] = 'i';
		for (op = 0x99; op <= 0xa8; op++) formats[op] = 'j';
		formats[0xa9] = 'v';
		formats[0xaa] = 't';
		formats[0xab] = 'l';
		for (op = 0xb2; op <= 0xb8; op++) formats[op] = 'C';
		formats[0xb9] = 'I';
		formats[0xba] = 'D';
		formats[0xbb] = formats[0xbd] = formats[0xc0] = formats[0xc1] = 'C';
		formats[0xbc] = 'n';
		formats[0xc4] = 'w';
		formats[0xc5] = 'm';
		formats[0xc6] = formats[0xc7] = 'j';
		formats[0xc8] = formats[0xc9] = 'J';
	}
	
	/** the constant pool of the class */
	private Pool pool;
	
	/** the attributes of the Code attribute */
	private Attributes attributes;
	
	/** the local variables of code being built */
	private Attributes.LocalVariableTable vars;
	
	/** the return descriptor of the method being built */
	private String returnDescr;
	
	/** the instructions are code[0 .. pc) */
	private byte[] code = new byte[64];
	private int pc;
	
	/** the exception table, each entry {start, end, handler, catch type} */
	private Vector handlers = new Vector();
	
	/** the forward branches, each {pc of the branch, stack depth after it} */
	private Vector branches = new Vector();
	
	/** the stack depth here, and the greatest one */
	private int depth;
	private int maxDepth;
	
	/** code read from a class file */
	public
	ByteCode(Pool pool)
	{
		this.pool = pool;
		attributes = new Attributes(pool);
	}
	
	/**
	 * Code to be built for a method returning returnDescr; the variable
	 * "this" of type thisDescr takes slot 0.
	 */
	public
	ByteCode(String returnDescr, Pool pool, String thisDescr)
	{
		this(pool);
		this.returnDescr = returnDescr;
		vars = attributes.localVariableTable();
		vars.addLocalVariable(0, "this", thisDescr);
	}
	
	/** the number of stack or variable cells a value of this type takes */
	public static int
	spaceFor(String descr)
	{
		switch (descr.charAt(0))
		{
		case 'J':
		case 'D':
			return 2;
		case 'V':
			return 0;
		default:
			return 1;
		}
	}
	
	public static boolean
	doubleSized(String descr)
	{
		return spaceFor(descr) == 2;
	}
	
	public Attributes
	attributes()
	{
		return attributes;
	}
	
	/** the size of the whole Code attribute, its 6 byte header included */
	public int
	size()
	{
		return 18 + pc + 8 * handlers.size() + attributes.size();
	}
	
	public int
	stackSpace() throws CodeException
	{
		return maxDepth;
	}
	
	public int
	localVariableSpace()
	{
		return vars.space();
	}
	
	public int
	codeSpace()
	{
		return pc;
	}
	
	public int
	exceptionHandlers()
	{
		return handlers.size();
	}
	
	/* ---- reading, writing and printing ---- */
	
	/** Reads one instruction; returns the pc after it. */
	int
	readInstruction(DataInputStream is) throws IOException
	{
		int op = is.readUnsignedByte();
		emit(op);
		switch (format(op))
		{
		case '-':
			break;
		case 'b':
		case 'v':
		case 'c':
		case 'n':
			copy(is, 1);
			break;
		case 's':
		case 'C':
		case 'j':
		case 'i':
			copy(is, 2);
			break;
		case 'm':
			copy(is, 3);
			break;
		case 'I':
		case 'D':
		case 'J':
			copy(is, 4);
			break;
		case 'w':
			op = is.readUnsignedByte();
			emit(op);
			copy(is, op == 0x84 ? 4 : 2);
			break;
		case 't':
			copy(is, (4 - pc % 4) % 4);
			copy(is, 4);
			int low = copyInt(is);
			int high = copyInt(is);
			copy(is, 4 * (high - low + 1));
			break;
		case 'l':
			copy(is, (4 - pc % 4) % 4);
			copy(is, 4);
			copy(is, 8 * copyInt(is));
			break;
		default:
			throw new IOException("Unknown instruction " + op + " at " + (pc - 1) + ".");
		}
		return pc;
	}
	
	void
	readHandler(DataInputStream is) throws IOException
	{
		handlers.addElement(new int[] {is.readUnsignedShort(), is.readUnsignedShort(),
			is.readUnsignedShort(), is.readUnsignedShort()});
	}
	
	void
	readAttributes(DataInputStream is) throws IOException
	{
		attributes.read(is);
	}
	
	void
	writeCode(DataOutputStream os) throws IOException
	{
		os.write(code, 0, pc);
	}
	
	void
	writeHandlers(DataOutputStream os) throws IOException
	{
		for (Enumeration e = handlers.elements(); e.hasMoreElements();)
		{
			int[] h = (int[]) e.nextElement();
			for (int i = 0; i < 4; i++)
			{
				os.writeShort(h[i]);
			}
		}
	}
	
	void
	printCode(PrintWriter ps, int indent)
	{
		int at = 0;
		while (at < pc)
		{
			indent(ps, indent);
			at = printInstruction(ps, at);
		}
	}
	
	void
	printHandlerData(PrintWriter ps, int indent)
	{
		for (Enumeration e = handlers.elements(); e.hasMoreElements();)
		{
			int[] h = (int[]) e.nextElement();
			indent(ps, indent);
			ps.println("[Handler " + h[0] + "-" + h[1] + " -> " + h[2] + " : "
				+ (h[3] == 0 ? "any" : pool.deRef(h[3]).toString()) + "]");
		}
	}
	
	/** Prints the instruction at <i>at</i>; returns the pc after it. */
	private int
	printInstruction(PrintWriter ps, int at)
	{
		int op = code[at] & 0xff;
		int p = (at + 4) & ~3;
		String s = at + ": " + (op < names.length ? names[op] : "?" + op);
		int next;
		switch (format(op))
		{
		case 'b':
			s += " " + code[at + 1];
			next = at + 2;
			break;
		case 'v':
		case 'n':
			s += " " + (code[at + 1] & 0xff);
			next = at + 2;
			break;
		case 'c':
			s += " " + pool.deRef(code[at + 1] & 0xff);
			next = at + 2;
			break;
		case 's':
			s += " " + (short) u2(at + 1);
			next = at + 3;
			break;
		case 'C':
			s += " " + pool.deRef(u2(at + 1));
			next = at + 3;
			break;
		case 'j':
			s += " " + (at + (short) u2(at + 1));
			next = at + 3;
			break;
		case 'i':
			s += " " + (code[at + 1] & 0xff) + " " + code[at + 2];
			next = at + 3;
			break;
		case 'm':
			s += " " + pool.deRef(u2(at + 1)) + " " + (code[at + 3] & 0xff);
			next = at + 4;
			break;
		case 'I':
		case 'D':
			s += " " + pool.deRef(u2(at + 1));
			next = at + 5;
			break;
		case 'J':
			s += " " + (at + s4(at + 1));
			next = at + 5;
			break;
		case 'w':
			op = code[at + 1] & 0xff;
			s += " " + names[op] + " " + u2(at + 2);
			if (op == 0x84)
			{
				s += " " + (short) u2(at + 4);
				next = at + 6;
			}
			else
			{
				next = at + 4;
			}
			break;
		case 't':
			int low = s4(p + 4), high = s4(p + 8);
			s += " " + low + ".." + high + " default " + (at + s4(p)) + ":";
			next = p + 12;
			for (int k = low; k <= high; k++, next += 4)
			{
				s += " " + (at + s4(next));
			}
			break;
		case 'l':
			int n = s4(p + 4);
			s += " default " + (at + s4(p)) + ":";
			next = p + 8;
			for (int k = 0; k < n; k++, next += 8)
			{
				s += " " + s4(next) + "=" + (at + s4(next + 4));
			}
			break;
		default:
			next = at + 1;
		}
		ps.println(s);
		return next;
	}
	
	/* ---- the assembler ---- */
	
	/** Declares a variable, from here on. */
	public void
	newVar(String name, String descr) throws CodeException
	{
		vars.addLocalVariable(pc, name, descr);
	}
	
	/** Ends the scope of a variable here; its slots are free again. */
	public void
	closeVar(String name) throws CodeException
	{
		if (!vars.setLocalVariableEnd(name, pc))
		{
			throw new CodeException("No variable " + name + ".");
		}
	}
	
	public void
	load_i(String var) throws CodeException
	{
		String d = varType(var);
		int k = kind(d);
		local(var, 0x15 + k, 0x1a + 4 * k);
		stack(spaceFor(d));
	}
	
	public void
	store_i(String var) throws CodeException
	{
		String d = varType(var);
		int k = kind(d);
		stack(-spaceFor(d));
		local(var, 0x36 + k, 0x3b + 4 * k);
	}
	
	public void
	constant_i(int v) throws CodeException
	{
		if (v >= -1 && v <= 5)
		{
			emit(0x03 + v);
		}
		else if (v >= -128 && v <= 127)
		{
			emit(0x10);
			emit(v);
		}
		else if (v >= -32768 && v <= 32767)
		{
			emit(0x11);
			emit2(v);
		}
		else
		{
			ldc(pool.integerData(v));
		}
		stack(1);
	}
	
	public void
	constant_i(String v) throws CodeException
	{
		ldc(pool.stringData(v));
		stack(1);
	}
	
	/**
	 * "Lx;" makes an object; "[..." an array whose length is taken from the
	 * stack.
	 */
	public void
	new_i(String descr) throws CodeException
	{
		if (descr.charAt(0) == '[')
		{
			String element = descr.substring(1);
			if (element.length() == 1)
			{
				// T_BOOLEAN is 4, T_CHAR 5 ... T_LONG 11
				emit(0xbc);
				emit(4 + "ZCFDBSIJ".indexOf(element.charAt(0)));
			}
			else
			{
				emit(0xbd);
				emit2(pool.classData(className(element)));
			}
		}
		else
		{
			emit(0xbb);
			emit2(pool.classData(className(descr)));
			stack(1);
		}
	}
	
	public void
	dup_i() throws CodeException
	{
		emit(0x59);
		stack(1);
	}
	
	public void
	aaload_i() throws CodeException
	{
		emit(0x32);
		stack(-1);
	}
	
	public void
	aastore_i() throws CodeException
	{
		emit(0x53);
		stack(-3);
	}
	
	public void
	athrow_i() throws CodeException
	{
		emit(0xbf);
		stack(-1);
		depth = 0;
	}
	
	/** the return instruction for the method's return type */
	public void
	return_i() throws CodeException
	{
		if (returnDescr.equals("V"))
		{
			emit(0xb1);
		}
		else
		{
			emit(0xac + kind(returnDescr));
		}
		depth = 0;
	}
	
	public void
	checkcast_i(String descr) throws CodeException
	{
		emit(0xc0);
		emit2(pool.classData(className(descr)));
	}
	
	public void
	instanceof_i(String descr) throws CodeException
	{
		emit(0xc1);
		emit2(pool.classData(className(descr)));
	}
	
	public void
	getfield_i(String cls, String name, String descr) throws CodeException
	{
		emit(0xb4);
		emit2(pool.fieldData(cls, name, descr));
		stack(spaceFor(descr) - 1);
	}
	
	public void
	putfield_i(String cls, String name, String descr) throws CodeException
	{
		emit(0xb5);
		emit2(pool.fieldData(cls, name, descr));
		stack(-1 - spaceFor(descr));
	}
	
	public void
	invokevirtual_i(String cls, String name, String descr) throws CodeException
	{
		invoke(0xb6, cls, name, descr, 1);
	}
	
	public void
	invokespecial_i(String cls, String name, String descr) throws CodeException
	{
		invoke(0xb7, cls, name, descr, 1);
	}
	
	public void
	invokestatic_i(String cls, String name, String descr) throws CodeException
	{
		invoke(0xb8, cls, name, descr, 0);
	}
	
	/** A forward ifeq; returns the handle to give setBranch at its target. */
	public int
	ifeq_i() throws CodeException
	{
		stack(-1);
		branches.addElement(new int[] {pc, depth});
		emit(0x99);
		emit2(0);
		return branches.size() - 1;
	}
	
	/** The branch <i>at</i> jumps to here. */
	public void
	setBranch(int at) throws CodeException
	{
		int[] b = (int[]) branches.elementAt(at);
		int offset = pc - b[0];
		code[b[0] + 1] = (byte) (offset >> 8);
		code[b[0] + 2] = (byte) offset;
		depth = b[1];
	}
	
	/** Starts a range guarded by a handler for exceptionClass (internal name). */
	public int
	start_try(String exceptionClass) throws CodeException
	{
		handlers.addElement(new int[] {pc, 0, 0, pool.classData(exceptionClass)});
		return handlers.size() - 1;
	}
	
	public void
	end_try(int handle) throws CodeException
	{
		((int[]) handlers.elementAt(handle))[1] = pc;
	}
	
	/** The handler starts here, with the exception on the stack. */
	public void
	start_catch(int handle) throws CodeException
	{
		((int[]) handlers.elementAt(handle))[2] = pc;
		depth = 0;
		stack(1);
	}
	
	/** The code is finished: the variables still open reach its end. */
	public void
	complete() throws CodeException
	{
		vars.complete(pc);
	}
	
	/* ---- helpers ---- */
	
	private static char
	format(int op)
	{
		return op < formats.length ? formats[op] : '?';
	}
	
	/** 0 for int-like types, 1 long, 2 float, 3 double, 4 references */
	private static int
	kind(String descr)
	{
		switch (descr.charAt(0))
		{
		case 'J':
			return 1;
		case 'F':
			return 2;
		case 'D':
			return 3;
		case 'L':
		case '[':
			return 4;
		default:
			return 0;
		}
	}
	
	/** the class name in a descriptor: "Lx;" gives x, an array stays as it is */
	private static String
	className(String descr)
	{
		if (descr.charAt(0) == 'L')
		{
			return descr.substring(1, descr.length() - 1);
		}
		return descr;
	}
	
	/** the cells the arguments of a method descriptor take */
	private static int
	argumentSpace(String descr)
	{
		int space = 0;
		int i = 1;
		while (descr.charAt(i) != ')')
		{
			space += spaceFor(descr.substring(i));
			while (descr.charAt(i) == '[') i++;
			if (descr.charAt(i) == 'L') i = descr.indexOf(';', i);
			i++;
		}
		return space;
	}
	
	private String
	varType(String var) throws CodeException
	{
		String d = vars.getLocalVariableType(var);
		if (d == null)
		{
			throw new CodeException("No variable " + var + ".");
		}
		return d;
	}
	
	/** a load or store of a variable: op with a u1 index, the short form, or wide */
	private void
	local(String var, int op, int shortOp)
	{
		int index = vars.getLocalVariableIndex(var);
		if (index <= 3)
		{
			emit(shortOp + index);
		}
		else if (index <= 255)
		{
			emit(op);
			emit(index);
		}
		else
		{
			emit(0xc4);
			emit(op);
			emit2(index);
		}
	}
	
	private void
	invoke(int op, String cls, String name, String descr, int self) throws CodeException
	{
		emit(op);
		emit2(pool.methodData(cls, name, descr));
		stack(spaceFor(descr.substring(descr.indexOf(')') + 1)) - argumentSpace(descr) - self);
	}
	
	private void
	ldc(int ref)
	{
		if (ref < 256)
		{
			emit(0x12);
			emit(ref);
		}
		else
		{
			emit(0x13);
			emit2(ref);
		}
	}
	
	private void
	stack(int change) throws CodeException
	{
		depth += change;
		if (depth < 0)
		{
			throw new CodeException("Stack underflow at " + pc + ".");
		}
		if (depth > maxDepth)
		{
			maxDepth = depth;
		}
	}
	
	private void
	emit(int b)
	{
		if (pc == code.length)
		{
			byte[] bigger = new byte[2 * pc];
			System.arraycopy(code, 0, bigger, 0, pc);
			code = bigger;
		}
		code[pc++] = (byte) b;
	}
	
	private void
	emit2(int v)
	{
		emit(v >> 8);
		emit(v);
	}
	
	private void
	copy(DataInputStream is, int n) throws IOException
	{
		for (int i = 0; i < n; i++)
		{
			emit(is.readUnsignedByte());
		}
	}
	
	private int
	copyInt(DataInputStream is) throws IOException
	{
		int v = is.readInt();
		emit2(v >> 16);
		emit2(v);
		return v;
	}
	
	private int
	u2(int at)
	{
		return ((code[at] & 0xff) << 8) | (code[at + 1] & 0xff);
	}
	
	private int
	s4(int at)
	{
		return (u2(at) << 16) | u2(at + 2);
	}
	
	private static void
	indent(PrintWriter ps, int indent)
	{
		for (int i = 0; i < indent; i++)
		{
			ps.print(' ');
		}
	}
}
