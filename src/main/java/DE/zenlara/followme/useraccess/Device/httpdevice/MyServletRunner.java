package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.tempStuff.Debug;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The servlet runner of the HTTP entry point: an embedded Jetty that serves the properties
 * "port" and "servletPath" (default "/servlet") and hands every request below the servlet path
 * to HttpEntryPoint.myself.
 */
public class MyServletRunner {

    int port;
    String servletPath;
    Server server;

    public MyServletRunner(Properties p) {
	port = Integer.parseInt(p.getProperty("port"));
	servletPath = p.getProperty("servletPath", "/servlet");
	server = new Server(port);
	ServletContextHandler context = new ServletContextHandler();
	context.setContextPath("/");
	context.addServlet(new ServletHolder(new EntryPointServlet()), servletPath + "/*");
	server.setHandler(context);
    }

    /**
     * Serves until the server stops; blocks.
     */
    public void run() throws Exception {
	server.start();
	Debug.trace(this, "Serving " + servletPath + " on port " + port);
	server.join();
    }

    public void info() {
	System.out.println("MyServletRunner: port " + port + ", servlet path " + servletPath);
    }

    /**
     * The servlet Jetty calls; the entry point itself is no servlet.
     */
    static class EntryPointServlet extends HttpServlet {

	public void init(ServletConfig config) throws ServletException {
	    super.init(config);
	    HttpEntryPoint.myself.init(config);
	}

	protected void service(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException, IOException {
	    HttpEntryPoint.myself.service(req, res);
	}

	public void destroy() {
	    HttpEntryPoint.myself.destroy();
	}
    }
}
