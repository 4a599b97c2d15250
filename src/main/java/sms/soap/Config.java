/*
 * Loads the classpath sda.properties first and then the home's sda.properties over it, so a key
 * present in both takes the home value. Getters read single keys with "" as the default, so they
 * never return null. Setters change keys and then call guarda, which writes the whole merged set,
 * bundled keys included, to the home file. Document types are derived from every tipo.* key, and
 * siguienteNumero keeps a saved counter per type and version.
 */
package sms.soap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.Properties;

/**
 * Configuracion de SDA: la de la aplicacion (sda.properties) con lo guardado en el
 * sda.properties del home por encima. Los cambios se guardan en el del home.
 */
public class Config 
{
	private File archivo;
	private Properties datos = new Properties();

	/**
	 * Both loads share one try, so an exception in the classpath load also skips the home file;
	 * whatever was loaded by then stays in datos.
	 */
	public Config(String home){
		archivo = new File(home,"sda.properties");
		try {
			datos.load(Config.class.getResourceAsStream("/sda.properties"));
			if (archivo.exists()) {
				FileInputStream in = new FileInputStream(archivo);
				datos.load(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getUsuario(){
		return datos.getProperty("usuario","");
	}

	public String getClave(){
		return datos.getProperty("clave","");
	}

	public String getServer(){
		return datos.getProperty("servidor","");
	}

	public String getProtocolo(){
		return datos.getProperty("protocolo","");
	}

	public String getHostProxy(){
		return datos.getProperty("proxy.host","");
	}

	public String getPortProxy(){
		return datos.getProperty("proxy.puerto","");
	}

	public String getUsuarioProxy(){
		return datos.getProperty("proxy.usuario","");
	}

	public String getClaveProxy(){
		return datos.getProperty("proxy.clave","");
	}

	public void creaPrivados(String usuario, String clave){
		datos.setProperty("usuario",usuario);
		datos.setProperty("clave",clave);
		guarda();
	}

	/**
	 * All four proxy keys are set before the single guarda call, so the file is written once with
	 * the full set.
	 */
	public void creaDatosServidor(String puerto, String host, String usuario, String clave){
		datos.setProperty("proxy.puerto",puerto);
		datos.setProperty("proxy.host",host);
		datos.setProperty("proxy.usuario",usuario);
		datos.setProperty("proxy.clave",clave);
		guarda();
	}

	/**
	 * Tipos de documento definidos como tipo.CODIGO.VERSION=atributos extra separados por coma.
	 */
	public Vector getDoc(){
		// Example: key tipo.DOC.2 with value "fecha, monto" gives p = 8, codigo "DOC", version "2"
		// and extras [fecha, monto], because both comma and space are delimiters. Everything after
		// the second dot is the version, so tipo.A.1.2 gives version "1.2". A tipo. key with no
		// dot after the code makes substring throw. The order of the list follows propertyNames,
		// which has no fixed order.
		Vector tipos = new Vector();
		for (Enumeration e = datos.propertyNames(); e.hasMoreElements();) {
			String nombre = (String) e.nextElement();
			if (!nombre.startsWith("tipo.")) continue;
			int p = nombre.indexOf('.',5);
			Vector extras = new Vector();
			StringTokenizer stok = new StringTokenizer(datos.getProperty(nombre),", ");
			while (stok.hasMoreTokens()) extras.addElement(stok.nextToken());
			tipos.addElement(new TipoDocumento(nombre.substring(5,p),nombre.substring(p+1),extras,this));
		}
		return tipos;
	}

	/**
	 * Returns the first type whose codigo and version both match, or null if none does.
	 */
	public TipoDocumento getTipoDocumento(String codigo, String version, Vector doc){
		for (int i=0;i<doc.size();i++) {
			TipoDocumento tipo = (TipoDocumento) doc.elementAt(i);
			if (tipo.getCodigo().equals(codigo) && tipo.getVersion().equals(version)) return tipo;
		}
		return null;
	}

	/**
	 * Rebuilds the type list from the properties on every call.
	 */
	public TipoDocumento getTipoDocumento(String codigo, String version){
		return getTipoDocumento(codigo,version,getDoc());
	}

	/**
	 * El ultimo numero dado queda en numero.CODIGO.VERSION para seguir tras reiniciar.
	 */
	int siguienteNumero(String codigo, String version){
		// Example: with no saved key the count starts at "0", this call returns 1 and stores "1";
		// the next call returns 2. A non-numeric saved value makes parseInt throw.
		String clave = "numero."+codigo+"."+version;
		int numero = Integer.parseInt(datos.getProperty(clave,"0"))+1;
		datos.setProperty(clave,""+numero);
		guarda();
		return numero;
	}

	private void guarda(){
		try {
			// Creates the home folder when it does not exist yet, so a fresh home can still be
			// saved.
			archivo.getAbsoluteFile().getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(archivo);
			datos.store(out,"SDA");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
