/*
 * Answers GET /hello/login with a plain-text 200 response that echoes the email and password query
 * parameters; a missing parameter appears as the text null.
 */
package rest;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/hello")
public class HelloWordService
{
    @GET
    @Path("/login")
    public Response getMsg(@Context UriInfo info) {

        String email = info.getQueryParameters().getFirst("email");
        String password = info.getQueryParameters().getFirst("password");
        
		return Response.status(200).type(MediaType.TEXT_PLAIN).entity("email: "+email+" password: "+password).build();
    }
}
