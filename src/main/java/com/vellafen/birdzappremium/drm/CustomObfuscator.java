package com.vellafen.birdzappremium.drm;

import android.content.pm.Signature;
import android.util.Log;

import com.android.vending.licensing.Obfuscator;
import com.android.vending.licensing.ValidationException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.zip.CRC32;

/**
 * An example of how to obfuscate stored key/value pair data used by the
 * application.
 */
public class CustomObfuscator implements Obfuscator 
{
	private static final String PREFERRED_ENCODING = "UTF-8";
	public static final boolean DEBUG = true;
	private static final String TAG_UNOBFUSCATION = "UNOBFUSCATION_EVENT";
	private static final String TAG = "CustomObfuscator";
	
	public static Signature signature = null;
	public static String androidId = null;
    
    /**
     * Returns the first 4 bytes of the android id, or zeros if it isn't set
     */
    public static byte[] getAndroidId()
    {
    	byte[] finalBytes = new byte[4];
    	if(androidId != null)
    	{
    		DPRINT( "androidID" + androidId);
			byte[] androidIdBytes = androidId.getBytes();
			for( int i =0 ; i < 4; i++)
			{
    			finalBytes[i] = androidIdBytes[i];
    		}
    	}
    	else
    	{
	    	for( int i =0 ; i < 4; i++)
			{
    			finalBytes[i] = 0;
    		}
    	}
    	return finalBytes;
    }
    
    /**
     * This function is used to get the first 4 bytes of the Signature of the Apk
     */
    public static byte[] getSignatureBytes()
    {
    	byte[] finalBytes = new byte[4];
    	if(signature != null)
    	{
    		DPRINT( "Signature" + signature);
			byte[] signatureBytes = signature.toByteArray();
			for( int i =0 ; i < 4; i++)
			{
    			finalBytes[i] = signatureBytes[i];
    		}
    	}
    	else
    	{
	    	for( int i =0 ; i < 4; i++)
			{
    			finalBytes[i] = 0;
    		}
    	}
    	return finalBytes;
    }
    
    
    /**
     * This function is used to Obfuscate(Encrypt) any string:
     * XOR with the android id, append signature bytes and a CRC32
     */
    @Override
    public String obfuscate(String original)
    {
    	byte[] originalBytes = original.getBytes();
		byte[] tempBytes = new byte[ originalBytes.length + 4 ];
		byte[] androidIdBytes = getAndroidId();
		int loopCount = originalBytes.length / 4;
		int remainingCount = originalBytes.length % 4;
		int index = 0;
		
		for( int i = 0 ; i < loopCount ; i++)
		{
			for( int j = 0 ; j < 4 ; j ++ , index ++)
			{
				tempBytes[index] = (byte) (originalBytes[index] ^ androidIdBytes[j]);
			}
		}
		for( int i = 0 ; i < remainingCount ; i++)
		{
			tempBytes[index + i] = (byte) (originalBytes[index + i] ^ androidIdBytes[i]);
		}
    	
    	byte[] sigBytes = getSignatureBytes();
    	
    	for(int i = 0 ; i < 4 ;i++)
    	{
    		tempBytes[originalBytes.length + i] = sigBytes[i];
    	}
		
        String finalStr =  new String(tempBytes);
        
    	String crc32 = crc32(tempBytes);
        return String.valueOf(finalStr) + ';' + crc32;
    }

    /**
     * This function is used to UnObfuscate(Decrypt) a string made by obfuscate.
     */
    @Override
    public String unobfuscate(String obfuscated)
            throws ValidationException 
	{
		String[] components = obfuscated.split(";");
		if (components.length != 2) 
			throw new ValidationException("Multiple delimiters detected");

		// validate CRC
		String msgOriginal = components[0];
		String crc32 = components[1];
		if (!crc32(msgOriginal).equals(crc32)) 
			throw new ValidationException("Checksum mismatch");

    	byte[] recievedBytes = msgOriginal.getBytes();
		int length = recievedBytes.length - 4;
		if( length <= 0)
			throw new ValidationException("message length is 0");
		byte[] tempBytes = new byte[ length ];
		
		// copy without the trailing signature bytes
		for(int i = 0 ; i < tempBytes.length ;i++)
		{
			tempBytes[i] = recievedBytes[i];
		}
		
		//now remove the android id bytes
		
		int loopCount = tempBytes.length / 4;
		int remainingCount = tempBytes.length % 4;
		int index = 0;
		
		byte[] androidIdBytes = getAndroidId();
		
		for( int i = 0 ; i < loopCount ; i++)
		{
			for( int j = 0 ; j < 4 ; j ++ , index ++)
			{
				tempBytes[index] = (byte) (tempBytes[index] ^ androidIdBytes[j]);
			}
		}
		
		for( int i = 0 ; i < remainingCount ; i++)
		{
			tempBytes[index + i] = (byte) (tempBytes[index + i] ^ androidIdBytes[i]);
		}
		return new String(tempBytes);

	}
    
    
    /**
     * This function is used to get the CRC32 of the String
     * @param original - String
     * @return - String (CRC32 as hex)
     */
    private static String crc32(String original) 
	{
		CRC32 accumulator = new CRC32();
		
		try {
			accumulator.update(original.getBytes(PREFERRED_ENCODING));
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "java.io.UnsupportedEncodingException while converting into UTF-8");
			// Preferred Encoding isn't found, use default
			accumulator.update(original.getBytes());
		}
		// finished
		return Long.toHexString(accumulator.getValue());
		
	}
	

	/**
     * This function is used to get the CRC32 of the Bytes
     * @param original - Bytes
     * @return - String (CRC32 as hex)
     */
	private static String crc32(byte[] original) 
	{
		CRC32 accumulator = new CRC32();
		accumulator.update(original);
		// finished
		return Long.toHexString(accumulator.getValue());
	}
	
	/**
     * This function is used to embed Distribution Channel and IsVCastFlag value in string 
     * @param original - String
     * @param value - Distribution Channel value 
     * @param key - IsVCastFlag value
     * @return - String 
     */
	public static String obfuscateType2(String original, int value, int key)
	{
		StringBuffer strBuffer = new StringBuffer(original);
		strBuffer.insert(1, key);
		strBuffer.insert(2,value);
		
		String temp = strBuffer.toString();
		
		byte[] finalBytes = temp.getBytes();
		
        String finalStr =  maskBytes(finalBytes);
        
        String crc32 = crc32(finalStr);
        return String.valueOf(finalStr) + ';' + crc32;
	}
	
	/**
     * This function is used to decrypt a value made by obfuscateType2 
     * @param obfuscated - String which is been compared 
     * @param Key - Can be random number or can be left 
     * NOTE: For only differnetiate between VCast and NoDRM Plus
     * @return - embedded value, or -1001 if invalid 
     */
	public static int unobfuscateType2(String obfuscated, String Key) 
	{
		// Initialize variables
		int distributionChannel = -1001;
		HashMap<String, byte[]> macs = new HashMap<String, byte[]>();
		//Split String to check
		String[] components = obfuscated.split(";");
		if (components.length != 2) 
			return distributionChannel;

		// validate CRC
		String msgOriginal = components[0];
		String crc32 = components[1];
		if (!crc32(msgOriginal).equals(crc32)) 
			return distributionChannel;
		
    	byte[] finalBytes = msgOriginal.getBytes();
		
        String finalStr =  maskBytes(finalBytes);
            
        DPRINT(TAG_UNOBFUSCATION + finalStr);
        StringBuffer strBuffer = new StringBuffer(finalStr);
        strBuffer.delete(1, 2);
        char ch = strBuffer.charAt(1);
        DPRINT(TAG_UNOBFUSCATION + ch + Character.getNumericValue(ch));
        strBuffer.delete(1, 2);
        DPRINT(TAG_UNOBFUSCATION + strBuffer.toString());
    	if (strBuffer.toString().equalsIgnoreCase(Key)) {
    		distributionChannel = Character.getNumericValue(ch);
	    }
		return distributionChannel;
	}

	/**
     * This function converts 4 big-endian bytes into an integer 
     * @param bytes - Byte Array 
     * @return - Integer 
     */
	public static int byteArrayToInt(byte[] bytes)
	{

		int value = 0;
		for (int i = 0; i < 4; i++)
		{
			int shift = (4 - 1 - i) * 8;      
			value += (bytes[i] & 0x000000FF) << shift;
		}
		return value;
	}
	
	/**
     * This function converts an integer into 4 big-endian bytes
     * @param value - Integer 
     * @return - Byte Array 
     */
	public static byte[] intToByteArray(int value) {
		byte[] bytes = new byte[4];
		for (int i = 0; i < bytes.length; i++) {
			int offset = (bytes.length - 1 - i) * 8;
			bytes[i] = (byte) ((value >>> offset) & 0xFF);
		}
		return bytes;
	}

	// For Left Shift ROTATION Bits
	public static int rotateLeft(int val, int bits)
	{
		return (bits == 0) ? val : (val << bits) | (val >>> -bits);
	}

	// For Right Shift ROTATION Bits
	public static int rotateRight(int val, int bits)
	{
		return (bits == 0) ? val : (val >>> bits) | (val << -bits);
	}

	public static int getMaskBytes()
	{
		byte[] aid = getAndroidId();
		byte[] sig = getSignatureBytes();
		for( int i = 0; i < 4; i++)
		{
			sig[i] ^= aid[i];
		}
		//Convert Byte to integer
		int sigVal = byteArrayToInt( sig );
		// rotate 13 bits
		sigVal = rotateRight( sigVal, 13);
		return sigVal;
	}

	public static String maskBytes(byte[] finalBytes)
	{
		int sig = getMaskBytes();
		DPRINT( "sig value" + sig );
		for( int i = 0; i < finalBytes.length; i++)
		{
			//bitwise XOR operation
			finalBytes[i] = (byte) (finalBytes[i] ^ sig);
		}

		String finalStr = new String(finalBytes);
		return finalStr;
	}
	
	/**
     * This function is used to print string in system output console 
     */
	public static final void DPRINT(String msg)
	{
		System.out.println(msg);
	}

}
