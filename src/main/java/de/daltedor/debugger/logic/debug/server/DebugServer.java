package de.daltedor.debugger.logic.debug.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.daltedor.debugger.logic.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class DebugServer extends WebSocketServer
{
	public WebSocket client;
	private DebugServerService serverService = new DebugServerService();
	
	public DebugServer(int _port)
	{
		super(new InetSocketAddress(_port));
		
		this.setReuseAddr(true);
		
		System.out.println("JDS:onConstructor");
	}
	
	@Override
	public void onStart()
	{
		System.out.println("JDS:onStart");
	}

	@Override
	public void onOpen(WebSocket _client, ClientHandshake handshake)
	{
        this.client = _client;
        this.serverService.init(this.client);
        
		System.out.println("\nConnected to client: " + client.getRemoteSocketAddress().getAddress().getHostAddress());
	}

	@Override
	public void onMessage(WebSocket _client, String message)
	{
		Gson gsonRead = new GsonBuilder().setPrettyPrinting().create();
		TransferObject transferObjectRead = gsonRead.fromJson(message, TransferObject.class);
		
		switch(transferObjectRead.getCommand())
		{
			case "newProject":
				this.serverService.newProject(transferObjectRead.getSourcePath(), transferObjectRead.getClassPath(), transferObjectRead.getJavaFiles());
				break;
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
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exc.printStackTrace(pw);
        
		Logger.log(exc);

		System.out.println("\nError occurred!\n" + sw.toString());
	}
}
