// Stand-in for the licensing library's interface for obfuscating stored values.
package com.android.vending.licensing;

public interface Obfuscator
{
	String obfuscate(String original);

	String unobfuscate(String obfuscated) throws ValidationException;
}
