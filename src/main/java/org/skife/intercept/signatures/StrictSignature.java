package org.skife.intercept.signatures;

import java.lang.reflect.Method;

import org.skife.intercept.Signature;

/**
 * Will match a method based on declaring class, name,
 * parameter types and return type
 */
public class StrictSignature implements Signature {
	
	private String name;
	private Class[] params;
	private int paramCount;
	private Class returnType;
	private Class declaringType;

	/**
	 * Throws NullPointerException if params is null; pass an empty array for no-argument methods.
	 * The array is kept, not copied.
	 */
	public StrictSignature(Class declaringType, String name, Class[] params, Class returnType) {
		this.name = name;
		this.params = params;
		this.returnType = returnType;
		this.paramCount = params.length;
		this.declaringType = declaringType;
	}

	public boolean matches(Method method) {
		if (!method.getReturnType().equals(this.returnType)) return false;
		if (!method.getName().equals(this.name)) return false;
		// Comparing parameter counts first keeps compareParams from indexing past the end of
		// either array, since it loops over paramCount and reads both arrays at the same index.
		if (paramCount != method.getParameterTypes().length) return false;
		// Only the exact declaring class matches; an inherited or overriding method declared
		// elsewhere does not.
		if (!declaringType.equals(method.getDeclaringClass())) return false;
		if (!compareParams(method)) return false;
		
		return true;
	}

	/**
	 * Compare the parameters to make sure that they line up. 
	 */
	private boolean compareParams(Method method) {
		Class[] parameterTypes = method.getParameterTypes();
		for (int i = 0; i < paramCount; i++) {
			if (!params[i].equals(parameterTypes[i])) return false;
		}
		return true;
	}
}
