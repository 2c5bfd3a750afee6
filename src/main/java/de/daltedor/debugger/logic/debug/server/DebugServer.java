/*
 * Accepts editor connections over a WebSocket bound to the loopback address, reads each text
 * message as a JSON TransferObject and passes its command to one shared DebugServerService, which
 * answers over the same socket. Before a connection opens, the handshake is checked against the
 * browser Origin. onOpen then gives the socket to the service. This must happen before any message
 * is dispatched, because the service sends every reply through that socket. Only the most recent
 * connection is kept in the client field.
 */
package de.daltedor.debugger.logic.debug.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.daltedor.debugger.logic.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

public class DebugServer extends WebSocketServer
{
	/**
	 * Set on each open, so a later connection replaces the earlier one.
	 */
	public WebSocket client;
	/**
	 * Created once with the server and reused across connections; init rebinds it to each new
	 * socket.
	 */
	private DebugServerService serverService = new DebugServerService();
	
	public DebugServer(int _port)
	{
		// Only programs of this machine reach the server: it runs the code that it is sent.
		super(new InetSocketAddress(InetAddress.getLoopbackAddress(), _port));
		
		// Lets the port be bound again right after an earlier server on it closed, instead of
		// failing while the old socket lingers.
		this.setReuseAddr(true);
		
		System.out.println("JDS:onConstructor");
	}
	
	@Override
	public void onStart()
	{
		System.out.println("JDS:onStart");
	}

	/**
	 * A web page may connect only from this machine, so a page of another site that the user opens
	 * cannot drive the debugger. An editor that is no browser sends no Origin.
	 */
	@Override
	public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket _client, Draft _draft, ClientHandshake _request) throws InvalidDataException
	{
		String origin = _request.getFieldValue("Origin");
		
		if (!origin.isEmpty() && !origin.matches("https?://(localhost|127\\.0\\.0\\.1|\\[::1\\])(:\\d+)?"))
		{
			throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "Origin " + origin + " is not allowed");
		}
		return super.onWebsocketHandshakeReceivedAsServer(_client, _draft, _request);
	}

	@Override
	public void onOpen(WebSocket _client, ClientHandshake handshake)
	{
        // init must run before any command arrives, since every reply the service sends goes
        // through this socket and the Gson instance that init builds.
        this.client = _client;
        this.serverService.init(this.client);
        
		System.out.println("\nConnected to client: " + client.getRemoteSocketAddress().getAddress().getHostAddress());
	}

	@Override
	public void onMessage(WebSocket _client, String message)
	{
		// A new Gson is built for each message; pretty printing has no effect on reading.
		Gson gsonRead = new GsonBuilder().setPrettyPrinting().create();
		TransferObject transferObjectRead = gsonRead.fromJson(message, TransferObject.class);
		
		// Each case reads only the TransferObject fields its service method needs; commands not
		// listed reach default and are ignored without a reply.
		switch(transferObjectRead.getCommand())
		{
			case "newProject":
				this.serverService.newProject(transferObjectRead.getSourcePath(), transferObjectRead.getClassPath(), transferObjectRead.getJavaFiles());
				break;
			// Order matters: newProject resets the breakpoints and loaded files, then all
			// breakpoints are removed, the one requested line is added as enabled, and only then
			// does debug compile and start the program.
			case "newProjectRemoveAllBreakpointsAddBreakpoint":
				this.serverService.newProject(transferObjectRead.getSourcePath(), transferObjectRead.getClassPath(), transferObjectRead.getJavaFiles());
				this.serverService.removeAllBreakpoints();
				this.serverService.handleBreakPoint("enabled_BreakPoint", transferObjectRead.getPackageName(), transferObjectRead.getClassName(), transferObjectRead.getLineNumber());
				this.serverService.debug(transferObjectRead.getPackageName(), transferObjectRead.getClassName());
				break;
			case "compile":
				this.serverService.compile();
				break;
			case "run":
				this.serverService.run(transferObjectRead.getPackageName(), transferObjectRead.getClassName());
				break;
			case "debug":
				this.serverService.debug(transferObjectRead.getPackageName(), transferObjectRead.getClassName());
				break;
			case "resume":
				this.serverService.resume();
				break;
			case "terminate":
				this.serverService.terminate();
				break;
			case "stepInto":
				this.serverService.stepInto();
				break;
			case "stepOver":
				this.serverService.stepOver();
				break;
			case "stepOut":
				this.serverService.stepOut();
				break;
			case "statusInfo":
				this.serverService.sendStatusInfo();
				break;
			// The three breakpoint commands share one path; the command string itself is passed on
			// as the breakpoint's new status.
			case "enabled_BreakPoint":
			case "disabled_BreakPoint":
			case "deleted_BreakPoint":
				this.serverService.handleBreakPoint(transferObjectRead.getCommand(), transferObjectRead.getPackageName(), transferObjectRead.getClassName(), transferObjectRead.getLineNumber());
				break;
			case "removeAllBreakpoints":
				this.serverService.removeAllBreakpoints();
				break;
			case "breakPointStatusInfo":
				this.serverService.sendBreakPointStatusInfo();
				break;
			case "changeValue":
				this.serverService.changeValue(transferObjectRead.getParentVariableHashCode(), transferObjectRead.getParentVariableName(), transferObjectRead.getParentVariableValue(), transferObjectRead.getVariableToChangeType(), transferObjectRead.getVariableToChangeName(), transferObjectRead.getNewValue());
				break;
			case "input":
				this.serverService.input(transferObjectRead.getValue());
				break;
			default:
				break;
		}
	}

	@Override
	public void onClose(WebSocket _client, int code, String reason, boolean remote)
	{
		System.out.println("\nClient closed connection");		
	}

	@Override
	public void onError(WebSocket _client, Exception exc)
	{
		// The stack trace is rendered into a string so it can be printed in one piece after the
		// logger call.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exc.printStackTrace(pw);
        
		Logger.log(exc);

		System.out.println("\nError occurred!\n" + sw.toString());
	}
}
