// Stand-in for the licensing library's exception for a stored value that fails validation.
package com.android.vending.licensing;

public class ValidationException extends Exception
{
	public ValidationException(String message)
	{
		super(message);
	}
}
