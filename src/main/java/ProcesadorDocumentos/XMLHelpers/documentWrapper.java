package ProcesadorDocumentos.XMLHelpers;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Documento XML leido de un archivo; sus atributos y containers son los del elemento raiz, que
 * declara el tipo de documento y su version.
 */
public class documentWrapper extends ContainerItem 
{
	public documentWrapper(File archivo) throws Exception {
		super(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(archivo).getDocumentElement());
	}

	public String getDocType(){
		return getAttribute("tipo-documento");
	}

	public String getVersion(){
		return getAttribute("version");
	}
}
