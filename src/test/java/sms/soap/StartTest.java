/*
 * Tests Start's login against the stub server in stubs/ServidorSDA.java, run as a separate java
 * process, and optionally through a local tinyproxy. servidor and home are also used by the GUI
 * and document tests. Free ports are found by binding port 0 and releasing it, and arranca waits
 * until the child process accepts connections.
 */
package sms.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

public class StartTest 
{
	/**
	 * 0 means not started yet; servidor is synchronized, so the stub is launched once per JVM.
	 */
	private static int puerto;

	/**
	 * Arranca una vez el servidor de reemplazo de stubs/ y da su puerto.
	 */
	public static synchronized int servidor() throws Exception {
		if (puerto==0) {
			int p = puertoLibre();
			// The stub is launched from its source file with the port as its only argument, so its
			// data file is stubs/datos.properties relative to the working directory.
			puerto = arranca(p,System.getProperty("java.home")+"/bin/java","stubs/ServidorSDA.java",""+p);
		}
		return puerto;
	}

	static int puertoLibre() throws Exception {
		// Port 0 makes the system choose a free port, which is released right away so that the
		// child process can bind it.
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	/**
	 * Corre el comando hasta que termine la prueba y espera a que escuche en el puerto.
	 */
	static int arranca(int p, String... comando) throws Exception {
		Process proceso = new ProcessBuilder(comando).inheritIO().start();
		// The hook kills the child process when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(proceso::destroy));
		// Retries every 100 ms up to 300 times, about 30 seconds; the first successful connection
		// means the child is listening.
		for (int i=0;i<300;i++) {
			try { new Socket("127.0.0.1",p).close(); return p; } catch (Exception e) { Thread.sleep(100); }
		}
		throw new Exception("No arranca "+comando[0]);
	}

	/**
	 * Home nuevo con esas lineas en su sda.properties.
	 */
	public static String home(String lineas) throws Exception {
		File home = Files.createTempDirectory("sda").toFile();
		Files.writeString(new File(home,"sda.properties").toPath(),lineas);
		return home.getPath();
	}

	private static int valida(String lineas, boolean conProxy) throws Exception {
		Start start = new Start();
		String home = home(lineas);
		// Start reads only the first two entries, so the trailing nulls just pad the arrays to
		// three.
		start.main(conProxy ? new String[] {"-p",home,null} : new String[] {home,null,null});
		return start.isUserValido();
	}

	@Test
	public void respuestasDelServidor() throws Exception {
		String servidor = "servidor=localhost:"+servidor()+"\n";
		// A wrong password gives 0 and an account the stub marks as not current gives 3. A free
		// port with nothing listening makes the call fail, which gives 2.
		assertEquals(0,valida(servidor+"usuario=agente\nclave=otra\n",false));
		assertEquals(3,valida(servidor+"usuario=vencido\nclave=vencido123\n",false));
		assertEquals(2,valida("servidor=localhost:"+puertoLibre()+"\nusuario=agente\nclave=agente123\n",false));
	}

	@Test
	public void porProxy() throws Exception {
		// The proxy test is skipped when tinyproxy is not installed.
		assumeTrue(new File("/usr/bin/tinyproxy").exists());
		File conf = File.createTempFile("tinyproxy",".conf");
		int proxy = puertoLibre();
		// tinyproxy asks for Basic authentication, and proxy.usuario=prox makes Start send a
		// Proxy-Authorization header with proxy.clave.
		Files.writeString(conf.toPath(),"Port "+proxy+"\nListen 127.0.0.1\nAllow 127.0.0.1\nBasicAuth prox proxclave\n");
		arranca(proxy,"/usr/bin/tinyproxy","-d","-c",conf.getPath());
		String datos = "servidor=localhost:"+servidor()+"\nusuario=agente\nclave=agente123\nproxy.host=127.0.0.1\nproxy.puerto="+proxy+"\nproxy.usuario=prox\n";
		assertEquals(1,valida(datos+"proxy.clave=proxclave\n",true));
		// El proxy rechaza otra clave: la llamada paso por el
		assertEquals(2,valida(datos+"proxy.clave=otra\n",true));
	}
}
