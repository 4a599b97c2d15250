package sms.soap;

/**
 * Carpeta a la que pertenece un documento.
 */
public class CarpetaDoc 
{
}
