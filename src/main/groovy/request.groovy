// Sends one HTTP request described by a property file whose path is the first argument. main reads
// five settings from that file, and postToServer sends the message with headers from
// GenerateAuthHeaders. A 200 reply body is printed; any other status throws an exception carrying
// the error body.
String propfile=""
try{
// With no argument, args[0] throws, so the script prints a hint and exits with status 0.
propfile=args[0]
}
catch(Exception e)
{
	println("Please send the propertyFile in the command.")
	System.exit(0)
}

main(propfile)

def postToServer(String tenantLK, String tenantLKHash, String url, String message, String requestType) {
    def post = new URL(url).openConnection()
    // Element 0 becomes AuthorizationInformation and element 1 becomes Service-Date.
    def authHeaders = GenerateAuthHeaders.getAuthorizationInformationHeader(message, url,tenantLK,tenantLKHash,requestType)
    post.setRequestMethod(requestType)
    post.setDoOutput(true)
    post.setRequestProperty("Content-Type", "application/json")
    post.setRequestProperty("AuthorizationInformation", authHeaders[0])
    post.setRequestProperty("Service-Date", authHeaders[1])

    post.getOutputStream().write(message.getBytes("UTF-8"))
    // Reading the status sends the request, after the body is written.
    def postRC = post.getResponseCode()

    // Only 200 counts as success; a 201, for example, is thrown as an error.
    if (postRC.equals(200))
        return post.getInputStream().getText()
    else
        throw new Exception(post.getErrorStream().getText())
}

// Reads tenantLK, tenantLKHash, url, message and requestType from the property file
def static getproperties(String propfile) throws IOException
{
    Properties mainProperties = new Properties()
    FileInputStream propertyFile = new FileInputStream(propfile)
    mainProperties.load(propertyFile)
    propertyFile.close()
	  // A missing key yields null, which is passed on unchecked.
	  String tenantLK = mainProperties.getProperty("tenantLK")
    String tenantLKHash= mainProperties.getProperty("tenantLKHash")
    String url= mainProperties.getProperty("url")
	String message= mainProperties.getProperty("message")
    String requestType= mainProperties.getProperty("requestType")
    // main reads these values by position, so the order must stay as it is.
    return [tenantLK, tenantLKHash, url, message, requestType]
}

def main(String propfile){
    def properties = getproperties(propfile)
    def tenantLK = properties[0]
    def tenantLKHash = properties[1]
    def url = properties[2]
    def message = properties[3]
    def requestType = properties[4]

		String response = postToServer(tenantLK, tenantLKHash, url, message, requestType)
	    println("Response:: "+response )
}
