/*
 * Invokes a method on a held target object by name, with arguments parsed from a text spec such as
 * save(a,b). FMinvokeMethod takes the spec from a "Button." property key and passes the remaining
 * properties as one extra final Properties argument, while invokeMethod passes only the parsed
 * strings. getMethod and getParams both read the FMProps field, which each entry point sets before
 * resolving the method.
 */
package DE.zenlara.followme.pilotapplication.utilities;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;

public class FMReflection
{
	private Object FMObject;
	private Properties FMProps;

	public FMReflection(Object FMembj)
	{
		this.FMObject = FMembj;

	}
	public void setFMObject(Object fmobjects){
		this.FMObject = fmobjects;
	}
	public Object getFMObject(){
		return this.FMObject;
	}
	public void FMinvokeMethod(Properties props) throws Exception
	{
		String str_methodname = "";
		if(this.FMObject == null) throw new NoSuchMethodException("No Object defined");
		FMProps = new Properties();

		for(Enumeration enumeration = props.propertyNames();enumeration.hasMoreElements();){
			String str_propname = (String)enumeration.nextElement();
			String str_propvalue = props.getProperty(str_propname);

			if (str_propname.startsWith("Button.")) {
				// Drops the 7-character "Button." prefix; if several keys start with it, the one
				// enumerated last wins.
				str_methodname = str_propname.substring(7);
			}else {
				FMProps.put(str_propname,str_propvalue);
			}
		}

		if (str_methodname.length() == 0) throw new NoSuchMethodException("Method not found in Properties");
		// FMProps is already filled here, which makes getMethod look for one extra parameter.
		Method invokeMeth = getMethod(str_methodname);
		System.out.println("calling "+str_methodname+" with "+FMProps.size()+" Properties");
		try{
			if(FMProps.size() == 0){
				invokeMeth.invoke(this.FMObject,getParams(str_methodname));
			}else{
				Object[] obj_params = getParams(str_methodname);
				// Parsed string arguments come first, then the Properties object as the last
				// argument.
				Object[] obj_newparams = new Object[obj_params.length+1];
				for(int i = 0;i < obj_params.length;i++){
					obj_newparams[i] = obj_params[i];
				}
				obj_newparams[obj_params.length] = this.FMProps;
				invokeMeth.invoke(FMObject,obj_newparams);
			}
		}catch(NoSuchMethodException nso){
			System.out.println("MethodName:"+str_methodname);
			throw nso;
		}catch(Exception e){
			System.out.println("Exception:"+e);
			e.printStackTrace();
			throw e;
		}

	}
	public void invokeMethod(String str_methodname) throws NoSuchMethodException
	{
		if(this.FMObject == null) throw new NoSuchMethodException("No Object defined");
		// Reset so leftover properties from an earlier FMinvokeMethod do not add a parameter.
		FMProps = new Properties();
		if (str_methodname.length() == 0) throw new NoSuchMethodException("MethodName is a empty String");
		Method invokeMeth = getMethod(str_methodname);
		try{
			invokeMeth.invoke(FMObject,getParams(str_methodname));
		}catch(NoSuchMethodException nso){
			throw nso;
		}catch(Exception e){
			// Invocation errors, including exceptions thrown by the target method, are rethrown as
			// NoSuchMethodException carrying the original text.
			throw new NoSuchMethodException(e.toString());
		}
	}

	private Method getMethod(String str_method) throws NoSuchMethodException
	{
		Method meth_list = null;
		if(this.FMObject == null) throw new NoSuchMethodException("No Object defined");
		Method[] methods = this.FMObject.getClass().getMethods();
		String str_allparams = "";
		int st_temp = str_method.indexOf("(");
		int st_temp2 = str_method.lastIndexOf(")");
		int i_count = 0;
		// For example, "save(a,b)" gives two arguments, while "save()" and "save" give none, since
		// the parentheses must enclose at least one character.
		if(st_temp != -1 && st_temp2 != -1 && st_temp2 > st_temp+1){
			i_count = kommaPos(str_method.substring(st_temp+1,st_temp2)).length-1;
		}
		if(FMProps != null && FMProps.size() > 0){
			i_count++;
		}
		if(st_temp != -1){
			str_method = str_method.substring(0,st_temp);

		}
		// First choice is a public method with the exact name and parameter count; failing that,
		// the first same-named method is taken, and getParams rejects it if its count differs.
		for(int i = 0;i < methods.length && meth_list == null;i++){
			if(methods[i].getName().equals(str_method) && methods[i].getParameterTypes().length == i_count){
				meth_list = methods[i];
			}
		}
		for(int i = 0;i < methods.length && meth_list == null;i++){
			if(methods[i].getName().equals(str_method)){
				meth_list = methods[i];
			}
		}
		if(meth_list == null) throw new NoSuchMethodException("Method "+str_method+" not found");
		else return meth_list;
	}
	private Object[] getParams(String str_method) throws NoSuchMethodException
	{
		Object[] param_list = new Object[0];
		String str_para = "";
		Method permethMethod = getMethod(str_method);
		Class[] params = permethMethod.getParameterTypes();
		int st_temp = str_method.indexOf("(");
		int st_temp2 = str_method.lastIndexOf(")");
		if(st_temp != -1 && st_temp2 != -1 && st_temp2 > st_temp+1){
			str_para = str_method.substring(st_temp+1,st_temp2);
			int iCount = 0;
			int pos[] = kommaPos(str_para);
			// Arguments stay Strings with any quotes included, so the target parameters must
			// accept String.
			param_list = new Object[pos.length-1];
			for(int i = 0;i < pos.length-1;i++)
			{
				param_list[i] = str_para.substring(pos[i]+1,pos[i+1]);
			}
		}
		int diff = 0;
		if(FMProps != null && FMProps.size() > 0){
		 	diff = 1;
		}
		// For example, save(a,b) with properties requires a three-parameter method.
		if(param_list.length+diff != params.length) throw new NoSuchMethodException("Wrong number of parameters in "+str_method);
		return param_list;
	}
	/**
	 * Returns -1, then the index of each comma outside double quotes, then the string length, so
	 * consecutive entries bound each argument; a quote preceded by a backslash does not end a
	 * quoted part. For a,"b,c" the result is -1, 1, 7, giving a and "b,c".
	 */
	private int[] kommaPos(String str_param)
	{
		boolean b_quote = false;
		int[] intarr = new int[1];
		intarr[0] = -1;
		int ipos = 1;
		int i;
		for(i = 0;i < str_param.length();i++){
			if(b_quote){
				if(str_param.charAt(i) =='"' && str_param.charAt(i-1)!='\\'){
					b_quote = false;
				}
			}else{
				if(str_param.charAt(i) =='"'){
					b_quote = true;
				}else if(str_param.charAt(i) ==','){
					int[] inttmp = new int[ipos+1];
					for(int j = 0;j < ipos;j++){
						inttmp[j] = intarr[j];
					}
					inttmp[ipos] = i;
					intarr = inttmp;
					ipos++;
				}
			}
		}
		int[] inttmp = new int[ipos+1];
		for(int j = 0;j < ipos;j++){
			inttmp[j] = intarr[j];
		}
		inttmp[ipos] = i;
		intarr = inttmp;
		return intarr;
	}
}
