/*
 * Signs a request so the receiver can check it with the same AES key.
 * getAuthorizationInformationHeader puts six values on separate lines: the method, the body byte
 * length, an iterated SHA-256 hex hash of the body, the content type, the current date text, and a
 * resource path from getCanonicalizedResource. It hashes that text with iterated SHA-512 and
 * encrypts the hex result with AES-CBC under a new random IV from getIV. It returns the header
 * value together with the date text. decrypt reverses the IV-plus-ciphertext layout that encrypt
 * produces.
 */
import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Builds the signature string for a request, hashes it and encrypts the hash with the tenant key.
 * The Base64-encoded result is used in the AuthorizationInformation header value.
 */
class GenerateAuthHeaders {
	/**
	 * 
	 * @param message - the request body for which authorization information has to be generated
	 * @param url - the api that is to be called
	 * @param tenantLK - the Base64-encoded AES key used to encrypt the signature
	 * @param tenantLKHash - the tenant key identifier placed in the header and the canonicalized resource
	 * @param requestType - GET,POST,PUT, etc
	 * @return the AuthorizationInformation header value and the service date used in the signature
	 */
	public static def getAuthorizationInformationHeader(String message, String url, String tenantLK, String tenantLKHash, String requestType){
		  //SERVICE DATE
		  String SERVICE_DATE = new Date(System.currentTimeMillis())

          // This is only part of the signed text; SendRequest sends the same value in its
          // Content-Type header.
          def CONTENT_TYPE = "application/json"
		  
		  // Counts UTF-8 bytes, as sent, not characters, so a multi-byte character adds more than
		  // one to the length.
		  long CONTENT_LENGTH =  message.getBytes("UTF-8").size()

		  String NEWLINE_CHAR = "\n"
		  /*****************************************
		   Content SHA 256 hash
		  *****************************************/
		  //Generate SHA-256 hash from message
		  String CONTENT_SHA_256_HASH = generateSha256Hash(message)
		  
		  /*****************************************
		   Canonicalized resource
		  *****************************************/
		  //Build the canonicalized resource from the key identifier and the path of the url
		  String CANONICALIZED_RESOURCE = getCanonicalizedResource(tenantLKHash,url)

		   /*****************************************string to sign*****************************************/
		//construct the string to sign request_type"\n"content_length"\n"content_hash"\n"content_type"\n"
		// service_date"\n"canonical_resource
		String stringToSign = requestType + NEWLINE_CHAR + CONTENT_LENGTH + NEWLINE_CHAR + CONTENT_SHA_256_HASH + NEWLINE_CHAR +
						   CONTENT_TYPE + NEWLINE_CHAR + SERVICE_DATE + NEWLINE_CHAR + CANONICALIZED_RESOURCE
		
		  //Generate SHA-512 hash from stringToSign
		  String SHA_512_HASH = generateSha512Hash(stringToSign)
		  
		  /*****************************************
		   Encrypt to generate signature
		  *****************************************/
		   String signature = encrypt(SHA_512_HASH,tenantLK)
		  
		  // The date text is returned along with the header so the caller can send, as
		  // Service-Date, exactly the text that was signed.
		  ["auth rdm:${tenantLKHash}:${signature}",SERVICE_DATE]
	}

/*****************************************************************************************
	* HELPER METHODS
	*
	*****************************************************************************************/
	
	public static def getCanonicalizedResource(String tenantLKHash,String url){
           def urlSplits = url.tokenize('?')
		   def protocolSplits = urlSplits[0].split("//")
		   def actualSplits = protocolSplits[1].split("/",2)
		   return "rdm" + '/' + tenantLKHash + '/' + actualSplits[1] + '/'
	}

	 def static generateSha256Hash(String value){
		// One digest before the loop plus 1023 inside it gives 1024 rounds in all, each hashing
		// the raw bytes of the previous digest.
		int ITERATION_COUNT = 1024 - 1
		MessageDigest md = MessageDigest.getInstance("SHA-256")
		byte[] currentDigest = md.digest(value.getBytes("UTF-8"))
		for(int i = 0; i < ITERATION_COUNT; i++ ){
		   md.reset()
		   currentDigest = md.digest(currentDigest)
		}
		// The digest is read as an unsigned number, so leading zero hex digits are dropped and the
		// text can be shorter than 64 characters.
		new BigInteger(1, currentDigest).toString(16)
	}
	
	 def static generateSha512Hash(String value){
		// Same 1024-round scheme as generateSha256Hash but with SHA-512, so the hex text is at
		// most 128 characters.
		int ITERATION_COUNT = 1024 - 1
		MessageDigest md = MessageDigest.getInstance("SHA-512")
		byte[] currentDigest = md.digest(value.getBytes())
		for(int i = 0; i < ITERATION_COUNT; i++ ){
		   md.reset()
		   currentDigest = md.digest(currentDigest)
		} 
		new BigInteger(1, currentDigest).toString(16)
	}

	 // Output is Base64 of the random IV followed by the cipher text
	 static String encrypt(String value , String key){
		try{
			byte[] ivBytes = getIV()
			IvParameterSpec iv = new IvParameterSpec(ivBytes)
			// The key text must decode to 16, 24 or 32 bytes for AES; otherwise an exception is
			// thrown and this method returns null.
			SecretKeySpec skeySpec = new SecretKeySpec(key.decodeBase64(), "AES")
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)
			// PKCS5 padding rounds the hex hash bytes up to a multiple of 16 bytes.
			byte[] encrypted = cipher.doFinal(value.getBytes())
			// The IV goes first and the cipher text follows, so decrypt can take the first 16
			// bytes as the IV.
			def output = new byte[ivBytes.length + encrypted.length]
			System.arraycopy(ivBytes, 0, output, 0, ivBytes.length)
			System.arraycopy(encrypted, 0, output, ivBytes.length, encrypted.length)
		   return output.encodeBase64().toString()
		} catch(Exception ex){
			println "excpetion occured "+ex.message
			ex.printStackTrace()
		}
		// Reached only after an exception, so callers get null instead of an error.
		return null
	}

	private static String decrypt(String encData, String key){
			try {
				SecretKeySpec skeySpec = new SecretKeySpec(key.decodeBase64(), "AES")
				
				def enc_bytes = encData.decodeBase64()
				// Expects the layout from encrypt: 16 IV bytes, then the cipher text.
				byte[] ivBytes = Arrays.copyOfRange(enc_bytes, 0, 16)
				IvParameterSpec iv = new IvParameterSpec(ivBytes)
			   
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv)
				
				return new String(cipher.doFinal(Arrays.copyOfRange(enc_bytes, 16, enc_bytes.length)))
			 }catch (Exception e) {
				e.printStackTrace()
			}
			
			return null
	}

	static byte[] getIV() {
		// 16 bytes matches the AES block size, which CBC requires for its IV.
		byte[] ivBytes = new byte[16]
		SecureRandom random = ensureSecureRandom()
		random.nextBytes(ivBytes)
		return ivBytes
	} 

	static SecureRandom ensureSecureRandom() {
		return SecureRandom.getInstance("SHA1PRNG")
	}
}
