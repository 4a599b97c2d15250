package sms.soap;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Encapsula un documento XML leido desde el sistema de archivos
 */

public class Documento  {

	/**
	 * 	Archivo fuente (al ser construido desde una cola inbox)
	 */
	private File archivoOrigen = null;
	/**
	 * 	Objeto ProcesadorDocumentos con el XML procesado del archivo original
	 */
	private documentWrapper docXML = null;
	/**
	 * 	Extrae el codigo de servidor (primer campo del nombre ESTANDAR de archivo)
	 */
	private String codigoServidor;
	/**
	 * 	Extrae el codigo de documento (segundo campo del nombre ESTANDAR de archivo)
	 */
	private String codigoTipoDocumento;
	/**
	 * 	Extrae el numero de referencia (de existir, depende del tipo de envio) el cuarto 
	 *  campo del nombre ESTANDAR de archivo, o el quinto si el cuarto es la accion
	 */
	private String numeroReferencia;
	/**
	 * 	Extrae la version del tipo de documento (tercer campo del nombre ESTANDAR de archivo)
	 */
	private String version;

	/**
	 * 	Acciones de XML (se saca desde el cuarto campo o desde el documento) (+I=inicio, M=modificar, A=anular, N=nulidad, V=Validar)
	 */
	private String tipoAccion = null;
	
	/**
	 * 	Extrae definicion desde el directorio de configuracion (de Arch. XML y Atrs. extra para nombre)
	 */
	private TipoDocumento tipoDocumento = null;
	
	/** Carpeta a la que pertenece/pertenecera este envio/doc
	 */
	private CarpetaDoc enCarpeta = null;

	/**Constructor desde un archivo de origen al procesar una carpeta de envios
	 * 
	 * @param archivo		archivo de origen desde donde se saca el nombre y se parsea todo
	 * @param enCarpeta		Carpeta (recien creada) que contendra el documento
	 * @throws Exception	El nombre del archivo viene mal formado
	 */
	public Documento(File archivo, CarpetaDoc enCarpeta) throws Exception {
		// Expects a name like servidor-tipo-version[-accion]-numero[-extras].xml. The last four
		// characters are dropped as the extension, so a name shorter than four characters throws.
		archivoOrigen = archivo;
		String nombreSinExtension = archivo.getName().substring(0,(archivo.getName().length()-4));
		StringTokenizer stok = new StringTokenizer(nombreSinExtension,"-");
		int i=0;
		String t=null;
		String acciones = "IMANV"; // tipo de acciones
	
		while (stok.hasMoreTokens()) {
			// The counter stops at 5, so tokens after the reference fall into no case and are
			// ignored. Example: "S1-DOC-2-M-12.(47).3-(4 Items).xml" gives server S1, type DOC,
			// version 2, action M and reference "12/3".
			i = (i>=5) ? 5 : i+1;
			t = stok.nextToken();
			
			switch (i) {
				case 1 :
					codigoServidor = t;
					break;
				case 2 :
					codigoTipoDocumento = t;
					break;
				case 3 :
					version = t;
					break;
				case 4 :
					// The fourth token is an action only if it is a single letter from IMANV; the
					// reference is then the next token. If the action is the last token,
					// numeroReferencia stays null.
					if (t!=null && t.length()==1 && acciones.indexOf(t)>=0) {
						tipoAccion = t;
						if (stok.hasMoreTokens()) t = stok.nextToken();
                                                else t = null;
					} // sino queda el mismo t
                                        if (t!=null) numeroReferencia = t;						
					break;
			}
		}
		if (numeroReferencia!=null) numeroReferencia = transformaNombreArchivoANumeroRef(numeroReferencia);
		// Fewer than four tokens (for example "S1-DOC-2.xml") is rejected.
		if (i<4) throw new Exception("\tEl nombre del archivo '"+archivo.getName()+"' esta mal formado");
        Config conf = new Config(Start.sms_home);
        if (conf==null) throw new Exception("\tNo se encuentra el servidor "+codigoServidor);
        tipoDocumento = conf.getTipoDocumento(codigoTipoDocumento,version,conf.getDoc());
        // The type must exist for this code and version in the config read from Start.sms_home.
        if (tipoDocumento==null) throw new Exception("\tNo se encuentra el tipo de documento "+codigoTipoDocumento+" version "+version+" en el servidor "+codigoServidor);
		this.enCarpeta = enCarpeta;										 
	}
	
	/**Construye el envio para enviar un XML, desde XML directamente. La carpeta correspondiente
	 * 						vendra al agregar la carpeta al enviador, con el metodo de agregar
	 * 
	 * @param tipoDoc 	Tipo del documento 
	 * @param XML		documentWrapper con el documento ya cargado
	 */
	public Documento(TipoDocumento tipoDoc, documentWrapper XML) {
		// Here tipoDoc must be non-null. The source file and folder stay unset until
		// setArchivoOrigen and setCarpeta are called.
		tipoDocumento = tipoDoc;
		codigoTipoDocumento = tipoDoc.getCodigo();
		version = tipoDoc.getVersion();
		
		String numero = XML.getAttribute("numero-referencia");
		// "[ref]" marks a missing reference; getNombreArchivo replaces it with a generated number.
		if (numero==null || numero.length()==0) numero = "[ref]";
		numeroReferencia = numero;

		docXML = XML;
	}

	/**Construye el envio para enviar un XML, desde XML directamente
	 * 						vendra al agregar la carpeta al enviador, con el metodo de agregar
	 * 
	 * @param c 		Configuracion para ubicar la definicion de tipo doc 
	 * @param XML		documentWrapper con el documento ya cargado
	 */
	public Documento(Config c, documentWrapper XML) {
		// If the XML's type and version are not in the config, the delegated constructor fails on
		// tipoDoc.
		this(c.getTipoDocumento(XML.getDocType(),XML.getVersion()),XML);
	}

	/**
	 * Requires a source file; documents built from XML have none until setArchivoOrigen.
	 */
	public String getFileSrc(){
		return archivoOrigen.getName();
	}
	
	/**Carga el documentWrapper (datos XML) del archivo de origen
	 * 
	 * @return				objeto documentWrapper desde el XML o null si None
	 * @throws Exception	archivo contiene XML con errores
	 */
	public documentWrapper getDocXML() throws Exception {
		// Parsed lazily and cached. Returns null when there is neither an XML nor a source file,
		// and parse errors are rethrown with the reason.
		if (docXML!=null) return docXML;
		try {
			if (archivoOrigen!=null) {
				docXML = new documentWrapper(archivoOrigen);
			}
		} catch (Exception E) {
			throw new Exception("\tEl archivo con el documento XML está mal formado:\n"+ E.getMessage());
		}
		return docXML;
	}
	
	/**
	 * Creates the Control container on first use, appends an item stamped with the local time and
	 * an optional operation and state, and returns its empty Detalles container for the caller to
	 * fill.
	 */
	public AttrContainer agregaItemControl(String operacion, String estado)
			throws Exception {
		AttrContainer cntControl = getDocXML().getContainer("Control");
		if (cntControl==null) {
			cntControl = getDocXML().addContainer("Control","item-control");
		}
		ContainerItem itemControl = cntControl.addItem();
		
		itemControl.setAttribute("fecha-hora-local",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
		if (operacion!=null) itemControl.setAttribute("operacion",operacion);
		if (estado!=null) itemControl.setAttribute("estado",estado);

		return itemControl.addContainer("Detalles","detalle");
	}

	public String getNumeroReferencia(){
		return numeroReferencia;
	}
	
	/**
	 * Reverses the filename escaping: "12.(47).3" becomes "12/3". A non-numeric code returns
	 * "NOMBRE DE ARCHIVO INVALIDO", and an unclosed ".(" is copied as is from that point on.
	 */
	public static String transformaNombreArchivoANumeroRef(String nombreArchivo) {
		StringBuffer ret = new StringBuffer("");
		int i=0;
		int p,p2;
		for (p=nombreArchivo.indexOf(".(");p>=0;p=nombreArchivo.indexOf(".(",i)) {
			ret.append(nombreArchivo.substring(i,p));
			p2=nombreArchivo.indexOf(").", p);
			if (p2>0) {
				i = p2+2;
				String stCod = nombreArchivo.substring(p+2, p2);
				try {
					ret.append((char) Integer.valueOf(stCod).intValue());
				} catch (Exception E) {
					E.printStackTrace();
					return "NOMBRE DE ARCHIVO INVALIDO";
				}
			} else {
				// Sin cierre: el resto se copia tal cual
				i = p;
				break;
			}
		}
		ret.append(nombreArchivo.substring(i));
		return ret.toString();
	}

	/**Obtiene el nombre que tendra el archivo (sin directorios, solo el archivo)
	 * 
	 * @return			nombre ESTANDAR (codigoServidor-codigoTipoDocumento-version[-accion]-numero[-variables].xml)
	 */
	public String getNombreArchivo(){
		// The XML's numero-referencia overrides the one taken from the name. An empty or "[ref]"
		// value is replaced by the type's next number and written back into the XML, so this call
		// can change the document. Action "I" is left out, the same as no action. Errors are
		// printed and a name is still built.
		String accion = null;
		try {
			// *** Extraigo el numero-referencia
				String nuevoNumeroReferencia = getDocXML().getAttribute("numero-referencia");
				if (nuevoNumeroReferencia!=null) numeroReferencia = nuevoNumeroReferencia;
				if (numeroReferencia==null || numeroReferencia.length()==0 || numeroReferencia.equals("[ref]")) {
					numeroReferencia = ""+getTipoDocumento().siguienteNumero(); // Sino es un sintetico para ponerlo en el nombre del catalogo
					getDocXML().setAttribute("numero-referencia",numeroReferencia);
				}
				
			// *** Extraigo la ACCION
			if (getDocXML().getAttribute("tipo-accion")!=null)
				accion = getDocXML().getAttribute("tipo-accion");
			if (accion!=null && accion.equals("I")) accion = null;
		} catch (Exception E) {
			E.printStackTrace();
			if (numeroReferencia==null) numeroReferencia = "[ref]"; // XML con errores: queda marcado sin referencia
		}
		
		String infoExtra = null;
		// Only new documents carry extras, each written as "(valor)" and joined by "-". A missing
		// attribute falls back to the container size, for example "(3 Items)"; a failure gives
		// "({Items ?})".
		if (accion==null) { // Para documentos NUEVOS --> Agrego las variables (que pueden ser containers)
			Vector atributosExtra = getTipoDocumento().getAtributosExtra();
			if (atributosExtra!=null && atributosExtra.size()>0) {
				String nombre;
				for (int i=0;i<atributosExtra.size();i++) {
					nombre = (String) atributosExtra.elementAt(i);
					String valor = null;
						try {
							valor = getDocXML().getAttribute(nombre);
							if (valor==null)
								valor = ""+getDocXML().getContainer(nombre).size()+" "+nombre;
						} catch (Exception E) {
							valor=null; // Esta mal formado -> Me salto la variable
						}
						if (valor==null) valor="{"+nombre+" ?}"; // Para ver error en el nombre
						valor = "("+valor+")";
					
					if (infoExtra==null) infoExtra=valor; else infoExtra+="-"+valor;
				}
			}
		}
		
		// Escaping keeps '-' and the other reserved characters in the reference from breaking the
		// split done by the file constructor.
		String numRef = transformaNumeroRefANombreArchivo(numeroReferencia);
		return ""+codigoServidor+"-"+codigoTipoDocumento+"-"+version+
					((accion==null) ? "" : "-"+accion)+
						"-"+numRef+
							(infoExtra==null || infoExtra.trim().length()==0 ? "" : "-"+infoExtra)+".xml";
		
	}

	/**
	 * numeroRef must not be null. Each character listed in conv becomes ".(code)." and all others
	 * are copied unchanged.
	 */
	public static String transformaNumeroRefANombreArchivo(String numeroRef) {
		StringBuffer ret = new StringBuffer("");
		for (int i=0; i<numeroRef.length();i++) {
			char c = numeroRef.charAt(i);
			boolean convertido = false;
			for (int j=0;j<conv.length;j++) {
				if (c==conv[j]) {
					convertido=true;
					ret.append(".("+(int) c+").");
					break;
				}
			}
			if (!convertido) ret.append(c);
		}
		return ret.toString();
	}
	
	/**Obtiene si es el primer envio asociado a estas reparticiones
	 * 
	 * @return			true si es primer envio, false si no (o con errores)
	 */

	public boolean esPrimerEnvio(){
		// No action or "I" means a first send. An XML that fails to load also gives false.
		try {
			String tipoAccion = getDocXML().getAttribute("tipo-accion");
			if (tipoAccion==null || tipoAccion.equals("I")) return true;
		} catch (Exception E) {
			E.printStackTrace();
		}
		return false;
	}
	
	// Conversion de un texto a un COD DE CARACTER:
	// Carcteres incompatibles con un nombre de archivo se convierten a 
	// .(cod).  Que representa el/la caracter en "cod"
	// NUMERO DE REFERENCIA -> Se supone lo convierte el que llama a esta clase
	private static char[] conv = new char[] {
	'-','/','*','+','?',':','\\','=',',',';','\'','"','[',']','<','>','%','&'
	};
	
	/**Obtiene la definicion de configuracion para este documento
	 * 
	 * @return			TipoDocumento de este documento (de un servidor)
	 */
	public TipoDocumento getTipoDocumento(){
		return tipoDocumento;
	}

	public String getVersionTipoDocumento(){
		return version;
	}

	public String getCodigoTipoDocumento(){
		return codigoTipoDocumento;
	}
		
	public File getArchivoOrigen(){
		return archivoOrigen;
	}
	
	public void setArchivoOrigen(File a){
		archivoOrigen = a;
	}
	
	public void setCarpeta(CarpetaDoc enCarpeta){
		this.enCarpeta = enCarpeta;
	}
	
	public String getCodigoServidor(){
		return codigoServidor;
	}
	
	public CarpetaDoc getCarpeta(){
		return enCarpeta;
	}
}
