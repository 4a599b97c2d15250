package sms.soap;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Base64;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Valida con el servidor (SOAP sobre HTTP o HTTPS) al usuario guardado en la configuracion del
 * home, y entrega lo que el servidor responde.
 */
public class Start 
{
	/**
	 * Home de la ultima validacion; de aqui leen su configuracion los documentos.
	 */
	public static String sms_home;

	private int userValido = 2;
	private Properties datosEmisor = new Properties();
	private Config config;
	private Proxy proxy = Proxy.NO_PROXY;

	/**
	 * args: {"-p", home, ...} para ir por el proxy de la configuracion, o {home, ...} directo.
	 */
	public void main(String args[]){
		boolean conProxy = args[0].equals("-p");
		sms_home = conProxy ? args[1] : args[0];
		config = new Config(sms_home);
		try {
			if (conProxy)
				proxy = new Proxy(Proxy.Type.HTTP,new InetSocketAddress(config.getHostProxy(),Integer.parseInt(config.getPortProxy())));
			Element resp = llamada("validaUsuario","<usuario>"+escapa(config.getUsuario())+"</usuario><clave>"+escapa(config.getClave())+"</clave>");
			userValido = Integer.parseInt(valor(resp,"estado"));
			NodeList datos = resp.getElementsByTagName("dato");
			for (int i=0;i<datos.getLength();i++) {
				Element dato = (Element) datos.item(i);
				datosEmisor.setProperty(dato.getAttribute("nombre"),dato.getTextContent());
			}
		} catch (Exception e) {
			// Sin respuesta o respuesta mala del servidor
			e.printStackTrace();
			userValido = 2;
		}
	}

	/**
	 * 1 valido, 0 usuario o clave malos, 2 error del servidor o de red, 3 cuenta no vigente.
	 */
	public int isUserValido(){
		return userValido;
	}

	public Properties getDatosEmisor(){
		return datosEmisor;
	}

	/**
	 * Version actual ("nivel.mod.corr") del software en ese estado segun el servidor, o null.
	 */
	public String getDatosSoftware(String nombre, String estado){
		try {
			return valor(llamada("datosSoftware","<nombre>"+escapa(nombre)+"</nombre><estado>"+escapa(estado)+"</estado>"),"version");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Element llamada(String operacion, String parametros) throws Exception {
		URL url = new URL(config.getProtocolo().toLowerCase()+"://"+config.getServer());
		HttpURLConnection con = (HttpURLConnection) url.openConnection(proxy);
		if (proxy!=Proxy.NO_PROXY && !config.getUsuarioProxy().equals(""))
			con.setRequestProperty("Proxy-Authorization","Basic "+Base64.getEncoder().encodeToString((config.getUsuarioProxy()+":"+config.getClaveProxy()).getBytes("UTF-8")));
		con.setConnectTimeout(10000);
		con.setReadTimeout(30000);
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type","text/xml; charset=UTF-8");
		con.setRequestProperty("SOAPAction",operacion);
		OutputStream out = con.getOutputStream();
		out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
				+operacion+">"+parametros+"</"+operacion+"></soap:Body></soap:Envelope>").getBytes("UTF-8"));
		out.close();
		InputStream in = con.getInputStream();
		Element resp = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		in.close();
		return resp;
	}

	private static String valor(Element resp, String nombre){
		return resp.getElementsByTagName(nombre).item(0).getTextContent();
	}

	private static String escapa(String s){
		return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
	}
}
