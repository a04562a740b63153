/*
 * Parses one X.509 certificate from the app's assets and puts it under the alias "certificate" in
 * a new in-memory KeyStore of the platform default type. Any exception is printed and swallowed,
 * so the result is null when opening or parsing the asset fails.
 */
package com.peldera.tatatouch;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class CertificateLoader {

	public static KeyStore loadCertificate(Context context,String cerName){

		KeyStore keyStore = null;

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			InputStream cert = context.getAssets().open(cerName);
			Certificate ca;
			try {
				ca = cf.generateCertificate(cert);
			} finally {
				cert.close();
			}

			// Create a KeyStore containing our trusted CAs
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream creates an empty store, and setCertificateEntry throws if
			// the store has not been loaded first.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("certificate", ca);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return keyStore;
	}

}
