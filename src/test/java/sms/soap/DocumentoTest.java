/*
 * Tests Documento, which is built either from an inbox file plus a folder or from a Config plus a
 * parsed documentWrapper. The file name gives the server, type code, version, action and
 * reference. The type DOC version 2 must come from the classpath sda.properties, because each
 * test's home file is empty. A new home before each test restarts numbering at 1.
 */
package sms.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

public class DocumentoTest 
{
	private File carpeta;

	@Before
	public void home() throws Exception {
		// Start.sms_home is the home that documents read their configuration from, including the
		// saved numero.* counters.
		Start.sms_home = StartTest.home("");
		carpeta = Files.createTempDirectory("inbox").toFile();
	}

	private File archivo(String nombre, String xml) throws Exception {
		File f = new File(carpeta,nombre);
		Files.writeString(f.toPath(),xml);
		return f;
	}

	/**
	 * getDocXML is called because some errors only appear when the XML is read. Exceptions thrown
	 * by the constructor are caught too, since it runs inside the same try.
	 */
	private static void rechaza(File archivo, String mensaje){
		try {
			new Documento(archivo,null).getDocXML();
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(),e.getMessage().contains(mensaje));
		}
	}

	@Test
	public void leeElNombreEstandar() throws Exception {
		// The file does not exist, so all four values come from the name alone; the name part
		// 12.(47).3 becomes the reference 12/3.
		Documento doc = new Documento(new File(carpeta,"S1-DOC-2-M-12.(47).3-(4 Items).xml"),new CarpetaDoc());
		assertEquals("S1",doc.getCodigoServidor());
		assertEquals("DOC",doc.getCodigoTipoDocumento());
		assertEquals("2",doc.getVersionTipoDocumento());
		assertEquals("12/3",doc.getNumeroReferencia());
		// The cases are, in order: a name without a number, a type that has no definition, and a
		// file whose XML does not parse.
		rechaza(new File(carpeta,"S1-DOC-2.xml"),"mal formado");
		rechaza(new File(carpeta,"S1-FAC-1-5.xml"),"No se encuentra el tipo de documento FAC version 1");
		rechaza(archivo("S1-DOC-2-5.xml","<documento"),"El archivo con el documento XML está mal formado");
	}

	@Test
	public void numeraLosDocumentosNuevos() throws Exception {
		File nuevo = archivo("S1-DOC-2-I.xml","<documento><Items><i/><i/><i/></Items></documento>");
		Documento doc = new Documento(nuevo,null);
		assertEquals("S1-DOC-2-1-(3 Items).xml",doc.getNombreArchivo());
		assertEquals("1",doc.getDocXML().getAttribute("numero-referencia"));
		// El numero sigue desde la configuracion guardada
		assertEquals("S1-DOC-2-2-(3 Items).xml",new Documento(nuevo,null).getNombreArchivo());

		String nombre = new Documento(archivo("S1-DOC-2-M-1.xml","<documento tipo-accion=\"M\" numero-referencia=\"12/3-A\"/>"),null).getNombreArchivo();
		assertEquals("S1-DOC-2-M-12.(47).3.(45).A.xml",nombre);
		assertEquals("12/3-A",new Documento(new File(carpeta,nombre),null).getNumeroReferencia());
		// Con el XML mal formado el nombre se arma igual, marcando la referencia que falta
		assertEquals("S1-DOC-2-.(91).ref.(93).-({Items ?}).xml",new Documento(archivo("S1-DOC-2-I.xml","<documento"),null).getNombreArchivo());
	}

	@Test
	public void agregaItemsDeControl() throws Exception {
		// A document built from its XML without a reference reports the placeholder [ref].
		documentWrapper xml = new documentWrapper(archivo("x.xml","<documento tipo-documento=\"DOC\" version=\"2\"/>"));
		Documento doc = new Documento(new Config(Start.sms_home),xml);
		assertEquals("[ref]",doc.getNumeroReferencia());
		// The first call returns an empty container. After the second call and one addItem, the
		// first Control element has two element children.
		assertEquals(0,doc.agregaItemControl("envio","OK").size());
		doc.agregaItemControl(null,null).addItem();
		assertEquals(2,xml.getContainer("Control").size());
	}

	@Test
	public void primerEnvio() throws Exception {
		assertTrue(new Documento(archivo("S1-DOC-2-1.xml","<documento/>"),null).esPrimerEnvio());
		assertTrue(new Documento(archivo("S1-DOC-2-I-2.xml","<documento tipo-accion=\"I\"/>"),null).esPrimerEnvio());
		assertFalse(new Documento(archivo("S1-DOC-2-A-3.xml","<documento tipo-accion=\"A\"/>"),null).esPrimerEnvio());
	}
}
