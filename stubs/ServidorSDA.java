/*
 * Servidor de reemplazo de SDA: el servidor real no se tiene aqui. Responde las llamadas SOAP de
 * sms.soap.Start (validaUsuario y datosSoftware) con las cuentas y versiones de software de
 * stubs/datos.properties, que se lee en cada llamada.
 * Uso, desde la raiz del proyecto: java stubs/ServidorSDA.java [puerto] [archivo de datos]
 */

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpServer;

public class ServidorSDA 
{
	static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	public static void main(String args[]) throws Exception {
		int puerto = args.length>0 ? Integer.parseInt(args[0]) : 8089;
		String archivo = args.length>1 ? args[1] : "stubs/datos.properties";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",puerto),0);
		server.createContext("/",ex -> {
			int codigo = 200;
			String resp;
			try {
				Properties datos = new Properties();
				InputStreamReader in = new InputStreamReader(new FileInputStream(archivo),"UTF-8");
				datos.load(in);
				in.close();
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				Node op = f.newDocumentBuilder().parse(ex.getRequestBody()).getElementsByTagNameNS(SOAP,"Body").item(0).getFirstChild();
				while (op.getNodeType()!=Node.ELEMENT_NODE) op = op.getNextSibling();
				resp = responde((Element) op,datos);
			} catch (Exception e) {
				codigo = 500;
				resp = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"+escapa(""+e)+"</faultstring></soap:Fault>";
			}
			byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\""+SOAP+"\"><soap:Body>"+resp+"</soap:Body></soap:Envelope>").getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type","text/xml; charset=UTF-8");
			ex.sendResponseHeaders(codigo,b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		System.out.println("Servidor SDA de reemplazo en el puerto "+puerto);
	}

	/**
	 * validaUsuario: estado 0 si el usuario no existe o la clave no es la suya, 3 si la cuenta no
	 * esta vigente, 1 con los datos del emisor si no. datosSoftware: la version de ese nombre y estado.
	 */
	static String responde(Element op, Properties datos){
		String nombre = op.getLocalName();
		if (nombre.equals("validaUsuario")) {
			String cuenta = "cuenta."+texto(op,"usuario")+".";
			String clave = datos.getProperty(cuenta+"clave");
			int estado = (clave==null || !clave.equals(texto(op,"clave"))) ? 0 : "si".equals(datos.getProperty(cuenta+"vigente")) ? 1 : 3;
			StringBuffer r = new StringBuffer("<validaUsuarioResponse><estado>"+estado+"</estado><emisor>");
			if (estado==1) for (String k : datos.stringPropertyNames())
				if (k.startsWith(cuenta+"emisor."))
					r.append("<dato nombre=\""+escapa(k.substring(cuenta.length()+7))+"\">"+escapa(datos.getProperty(k))+"</dato>");
			return r+"</emisor></validaUsuarioResponse>";
		}
		if (nombre.equals("datosSoftware")) {
			String version = datos.getProperty("software."+texto(op,"nombre")+"."+texto(op,"estado"));
			if (version==null) throw new IllegalArgumentException("Software desconocido");
			return "<datosSoftwareResponse><version>"+escapa(version)+"</version></datosSoftwareResponse>";
		}
		throw new IllegalArgumentException("Operacion desconocida: "+nombre);
	}

	static String texto(Element op, String nombre){
		return op.getElementsByTagName(nombre).item(0).getTextContent();
	}

	static String escapa(String s){
		return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
	}
}
