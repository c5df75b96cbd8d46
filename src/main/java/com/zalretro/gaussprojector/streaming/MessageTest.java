/*
 * Receives camera data as JSON text posted to /message/data and maps it with Jackson into a
 * SendPackage. It stamps the package with the current Gaussprojector.projectionActive flag. The
 * package is queued on Gaussprojector.sendPackages only while Gaussprojector.streaming is set.
 * Input that cannot be read or mapped gets a 400 Bad Request response.
 */
package com.zalretro.gaussprojector.streaming;

import com.zalretro.gaussprojector.Gaussprojector;

import java.io.IOException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.map.ObjectMapper;

@Path ("/message")
public class MessageTest {



    @Path ("/data")
    @POST
    @Consumes ("text/plain")
    public void postMessage(String msg) {
    	System.out.println("message arrived: "+msg);
        ObjectMapper mapper = new ObjectMapper();
        SendPackage newPackage;
		try {
			newPackage = mapper.readValue(msg, SendPackage.class);
			// Overwrites any isProjected value sent in the JSON with the server's current
			// projection state.
			newPackage.isProjected = Gaussprojector.projectionActive;
			newPackageArrived(newPackage);
		} catch (IOException e) {
			// Also catches Jackson's JsonParseException and JsonMappingException, which extend it.
			e.printStackTrace();
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
    }

	public static void newPackageArrived(SendPackage newPackage) {
		// Packages that arrive while streaming is off are dropped without any response change.
		if (Gaussprojector.streaming) {
			Gaussprojector.sendPackages.add(newPackage);
		}
	}
}
