/*
 * Shows an SWT login window whose fields are prefilled from a Config read from the home path, and
 * runs the window's event loop inside the constructor. Pressing Iniciar checks the fields, stores
 * the credentials and proxy data in that Config, and runs Start with arguments built from the home
 * path. It then branches on the validity code Start reports: code 1 writes the emitter data,
 * checks the version and hands control to Principal in the chosen mode, and the other handled
 * codes show a message box. Salir closes the window, which ends the loop.
 */
package sms.gui;

import aereo.action.VersionAction;
import aereo.gui.principal.Principal;
import aereo.util.Campo;
import aereo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import sms.soap.Config;
import sms.soap.Start;

public class SDAv11 
{
	private Button inicio;
	private Button salir;
	
	private Campo usuario;
	private Campo pass;
	private Campo server;
	private Campo proxy_http;
	private Campo proxy_port;	
	private Campo proxy_user;	
	private Campo proxy_pass;	
	private Campo home;
	
	private Display display;
	private Shell shell;
	
	private Config config;
				
	private Button[] radios = new Button[3]; 
	private Font tpFuente;
	
	/**
	 * The constructor does not return until the shell is disposed, because initGUI runs the
	 * blocking event loop itself.
	 */
	public SDAv11(){
		
		initGUI();
	}
	
	private void initGUI(){
		try
		{
			display = new Display ();
			shell = new Shell (display, SWT.APPLICATION_MODAL | SWT.MIN | SWT.CLOSE);
			
			shell.setSize(370, 400);
			shell.setText("::: SDA "+VersionAction.getTpVersion()+":::");
			shell.setImage(new Image(display,"src/img/logo_ventana_smdt_16px.gif"));
			
			Util.centraVentana(shell);
			
			tpFuente = new Font(display,"Tahoma",8,SWT.NORMAL);
						
			Composite logo = new Composite(shell,SWT.NONE);			
			logo.setSize(370, 51);
			logo.setLocation(0,0);
			
			logo.setBackgroundImage(new Image(shell.getDisplay(),"src/img/logo_init_sda.jpg"));
			
			usuario = new Campo(shell);
			usuario.setPropiedades(30,70,90,210);
			usuario.setEtiqueta("Usuario:");
			usuario.getEtiqueta().setFont(new Font(display,"Tahoma",8,SWT.BOLD));
				
			// The Config is read from Util.getPATH(). A stored user of "USUARIO" is treated as
			// having no saved user, so the field stays empty.
			config = new Config(Util.getPATH());
			
			if(!config.getUsuario().equals("USUARIO"))
				usuario.setText(config.getUsuario());
			

			pass = new Campo(shell,SWT.PASSWORD | SWT.BORDER,false);
			pass.setPropiedades(30,95,90,210);
			pass.setEtiqueta("Clave:");
			pass.getEtiqueta().setFont(new Font(display,"Tahoma",8,SWT.BOLD));
			pass.setText("");
			
			server = new Campo(shell);
			server.setPropiedades(30,120,90,210);
			server.setEtiqueta("Servidor:");		
			server.getEtiqueta().setFont(new Font(display,"Tahoma",8,SWT.BOLD));
			
			// The server field is read-only, so its text can only come from the Config. If the
			// Config has no server, every press of Iniciar ends with the "Debe ingresar Servidor"
			// warning.
			server.setEditable(false);
			
			if(!config.getServer().equals(""))
				server.setText(config.getServer());
					
			Label tpConMsg = new Label(shell,SWT.NONE);
			tpConMsg.setBounds(120,145,150,15);
			
			tpConMsg.setForeground(new Color(shell.getDisplay(),0,0,190));
			
			// The protocol is compared in upper case, so "https" and "HTTPS" both show the
			// secure-connection label.
			if(config.getProtocolo().toUpperCase().equals("HTTPS"))
				tpConMsg.setText("(Conexión segura HTTPS)");
			else
				tpConMsg.setText("(Conexión HTTP)");
				
			tpConMsg.setFont(tpFuente);
			
			proxy_http = new Campo(shell);
			proxy_http.setPropiedades(30,170,90,210);
			proxy_http.setEtiqueta("Proxy Servidor:");
			
			if(!config.getHostProxy().equals(""))
				proxy_http.setText(config.getHostProxy());
				
			proxy_http.getEtiqueta().setFont(tpFuente);
			
	
			proxy_port = new Campo(shell);
			proxy_port.setPropiedades(30,195,90,210);
			proxy_port.setEtiqueta("Proxy Puerto:");
			
			if(!config.getPortProxy().equals(""))
				proxy_port.setText(config.getPortProxy());
				
			proxy_port.getEtiqueta().setFont(tpFuente);
			
			proxy_user = new Campo(shell);
			proxy_user.setPropiedades(30,220,90,210);
			proxy_user.setEtiqueta("Proxy Usuario:");
			
			if(!config.getUsuarioProxy().equals(""))
				proxy_user.setText(config.getUsuarioProxy());	
				
			proxy_user.getEtiqueta().setFont(tpFuente);
			
			proxy_pass = new Campo(shell);
			proxy_pass.setPropiedades(30,245,90,210);
			proxy_pass.setEtiqueta("Proxy Clave:");
			proxy_pass.setText("");
			
			proxy_pass.getEtiqueta().setFont(tpFuente);
			
			
			home = new Campo(shell);
			// At y=500 this field lies below the 400-pixel shell, so it is not seen, but its text
			// (Util.getPATH()) is the path passed to Start and Principal.
			home.setPropiedades(10,500,90,250);
			home.setEtiqueta("Home:");
			home.setText(Util.getPATH());
			home.getEtiqueta().setFont(tpFuente);	
				
			Group comp = new Group(shell, SWT.NONE);
		    comp.setBounds(new Rectangle(5,278, 82, 70));  
		    comp.setText("Modo Inicio");
		    comp.setFont(tpFuente);
		    
		    radios[0] = new Button(comp,SWT.RADIO);
			radios[0].setText("MFTOA");
			radios[0].setBounds(10, 20, 70, 20);
			radios[0].setFont(tpFuente);			
			
			radios[1] = new Button(comp,SWT.RADIO);
			radios[1].setText("GA");
			radios[1].setBounds(10, 40, 70, 20);	
			radios[1].setFont(tpFuente);

			// MFTOA starts selected, and the two radios share one group, so inicio finds one of
			// the two selected unless the user clears both.
			radios[0].setSelection(true);
			
			inicio = new Button(shell,SWT.PUSH | SWT.CENTER);
			inicio.setText("Iniciar");	
			inicio.setFont(new Font(display,"Tahoma",8,SWT.BOLD));
			inicio.setSize(120,25);
			inicio.setLocation(165,300);
			
			inicio.addListener(SWT.Selection,new Listener(){
				public void handleEvent(Event event)
				{
					inicio();
				}
			});	
			inicio.forceFocus();
			
			salir = new Button(shell,SWT.PUSH | SWT.CENTER);
			salir.setText("Salir");
			salir.setFont(tpFuente);
			salir.setSize(40,25);
			salir.setLocation(320,339); 
			
			salir.addListener(SWT.Selection,new Listener(){
				public void handleEvent(Event event)
				{
					salir();
				}
			});		
					
			shell.open();
						
			// The standard SWT loop sleeps while there are no events and stops once the shell is
			// disposed. Any exception during setup is printed, and the window is then not opened.
			while (!shell.isDisposed())
				if (!display.readAndDispatch()) display.sleep ();
			display.dispose();
				}catch(Exception e){
					e.printStackTrace();
				}
	}	
		
	private void inicio()
		throws SecurityException
	{
		// With a proxy the array is {"-p", home, null}; without one it is {home, null, null}. The
		// same array is later passed to Principal.
		String args[] = new String[3];
		
		String modo = "";
		if(radios[0].getSelection())
			modo = "mftoa";
		else if(radios[1].getSelection())
			modo = "ga";
		
		// Both fields must be non-empty. The credentials go into the Config here, before the
		// server check, so they are stored even when the server is missing.
		if(!usuario.getText().equals("") && ! pass.getText().equals(""))
		{
			config.creaPrivados(usuario.getText(),pass.getText());
							
			if(!server.getText().equals(""))
			{
				String init = "ok";
				
				boolean useProxy = false;
				
				// The text "<DEFAULT>" is compared in upper case, so "<default>" also counts as no
				// proxy. A host with an empty port shows a warning and sets init to "none", so
				// Start is not run. With no host, empty proxy data is written to the Config.
				if(!proxy_http.getText().equals("") && !proxy_http.getText().toUpperCase().equals("<DEFAULT>"))
				{	
					if(!proxy_port.getText().equals("") && !proxy_port.getText().toUpperCase().equals("<DEFAULT>"))
					{
						useProxy = true;	
						
						String p_user = "";
						String p_pass = "";
							
						if(!proxy_user.getText().equals("") && !proxy_user.getText().toUpperCase().equals("<DEFAULT>"))
							p_user = proxy_user.getText();
						
						if(!proxy_pass.getText().equals("") && !proxy_pass.getText().toUpperCase().equals("<DEFAULT>"))
							p_pass = proxy_pass.getText();
								
						// Arguments are passed as port, host, user, password. User and password
						// stay empty strings when they are blank or "<DEFAULT>".
						config.creaDatosServidor(proxy_port.getText(),proxy_http.getText(),p_user,p_pass);
					}else{					
						MessageBox msg = new MessageBox(shell,SWT.ICON_WARNING | SWT.YES);
						msg.setText("SDA");
						msg.setMessage("Debe ingresar Proxy Puerto");
						msg.open();
						
						init = "none";
					}
				}else
					config.creaDatosServidor("","","","");
				
				if(init.equals("ok"))
				{
					if(useProxy){
                                                args[0] = "-p";
                                                args[1] = home.getText();
                                        }else
                                                args[0] = home.getText();

					Start start = new Start();
					// main is called through an instance, and the result is read back from the
					// same object. Codes 1, 0, 2 and 3 are handled below; any other value shows
					// nothing and leaves the window open.
					start.main(args);
					
					int valid = start.isUserValido();
					
					if(valid==1)
					{
						// The steps run in order: the emitter data from Start is written, the
						// local version numbers are compared with the server's software data, then
						// the mode is stored before Principal starts. Integer.parseInt throws if a
						// version part is not numeric.
						Util.creaEmisorConf(start.getDatosEmisor());
	
						Util.verificaVersionSistema(shell,Integer.parseInt(VersionAction.getNivel()),Integer.parseInt(VersionAction.getMod()),
														 Integer.parseInt(VersionAction.getCorr()),start.getDatosSoftware("SDA",VersionAction.getEstado()),VersionAction.getEstado());
						
						Principal.setModo(modo);
						// The login shell is closed before Principal.main runs. The display is
						// closed and disposed only after Principal.main returns.
						shell.close();
				    	
				    	Principal.main(args);
						
						display.close();
						display.dispose();
					}
					else if(valid==0)
					{
						MessageBox userValid = new MessageBox(shell,SWT.ICON_WARNING | SWT.YES);
						userValid.setText("SDA");
						userValid.setMessage("Debe ingresar un Usuario y Password válido");
						userValid.open();
					}
					else if(valid==2)
					{
						MessageBox noConexion = new MessageBox(shell,SWT.ICON_ERROR | SWT.YES);
						noConexion.setText("SDA");
						noConexion.setMessage("Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
						noConexion.open();
					}else if(valid==3)
					{
						MessageBox cuentaNoVigente = new MessageBox(shell,SWT.ICON_WARNING | SWT.YES);
						cuentaNoVigente.setText("SDA");
						cuentaNoVigente.setMessage("Cuenta No Vigente. Diríjase al Departamento de Agentes Especiales, Subdirección de Fiscalización del Servicio Nacional de Aduanas para regularizar su situación");
						cuentaNoVigente.open();
					}
				}
			}else{
				MessageBox msnBox = new MessageBox(shell,SWT.ICON_WARNING | SWT.YES);
				msnBox.setText("SDA");
				msnBox.setMessage("Debe ingresar Servidor");
				msnBox.open();
			}
		}else{
			MessageBox msnBox = new MessageBox(shell,SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("SDA");
			msnBox.setMessage("Debe ingresar Usuario y Password");
			msnBox.open();
		}
	}
	
	/**
	 * Closing the shell disposes it, which ends the loop in initGUI. The display is closed as
	 * well.
	 */
	private void salir(){
		shell.close();
		display.close();
	}
		
	/**
	 * Command-line arguments are ignored; the window alone supplies the input.
	 */
	public static void main(String args[]) 
	{
		new SDAv11();
	}
}
