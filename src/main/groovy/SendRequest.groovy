/**
 * Reads the request settings from a properties file, signs the request with GenerateAuthHeaders
 * and sends it to the configured url.
 */

String propfile = ""
// args[0] must name the properties file; with no argument the lookup throws, a hint is printed and
// the script exits with status 0.
try{
propfile = args[0]
}
catch(Exception e){
println 'Please send the propertyFile in the command.'
System.exit(0)}

return main(propfile)

def postToServer(String tenantLK, String tenantLKHash, String url, String message,String requestType) {
    def post = new URL(url).openConnection()
  
    // The same url, body and requestType used for the connection feed the signature, so they must
    // not change after this point.
    def authHeaders = GenerateAuthHeaders.getAuthorizationInformationHeader(message,url,tenantLK,tenantLKHash,requestType)
		post.setRequestMethod(requestType)
		post.setDoOutput(true)
	
		post.setRequestProperty("Content-Type", "application/json")
		post.setRequestProperty("AuthorizationInformation",authHeaders[0])
		// Sends the exact date text that went into the signed string.
		post.setRequestProperty("Service-Date",authHeaders[1])
   
		// The body is written as UTF-8; the signed length and hash were computed inside
		// GenerateAuthHeaders.
		post.getOutputStream().write(message.getBytes("UTF-8"))
    
    // Asking for the code completes the exchange; any status other than 200 raises an exception
    // carrying the error body.
    def postRC = post.getResponseCode()
    if(postRC.equals(200)) {
        return post.getInputStream().getText()
    }
	else
		throw new Exception(post.getErrorStream().getText())
}

static def  getproperties(String propfile)throws IOException{
		Properties mainProperties = new Properties()
		FileInputStream propertyFile = new FileInputStream(propfile)
		mainProperties.load(propertyFile)
		propertyFile.close()

		String tenantLK,tenantLKHash,url,message,requestType
		
		// A key missing from the file yields null for that value.
		tenantLK = mainProperties.getProperty("tenantLK")
		tenantLKHash = mainProperties.getProperty("tenantLKHash")
		url = mainProperties.getProperty("url")
		message = mainProperties.getProperty("message")
		requestType = mainProperties.getProperty("requestType")
		
		[tenantLK,tenantLKHash,url,message,requestType]
}

def main(String propfile) {
	def properties = SendRequest.getproperties(propfile)
	// These positions follow the list order that getproperties returns.
	def tenantLK = properties[0],tenantLKHash = properties[1],url = properties[2],message = properties[3],requestType = properties[4]
	String response = postToServer(tenantLK, tenantLKHash, url, message, requestType)
	println "Response:: $response"
}
