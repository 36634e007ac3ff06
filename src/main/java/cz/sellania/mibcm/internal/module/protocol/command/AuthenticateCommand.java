package cz.sellania.mibcm.internal.module.protocol.command;

import android.util.Base64;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.xmlpull.v1.XmlSerializer;

/**
 * Two-phase login. The id-only constructor builds the challenge request, and the four-argument one
 * builds the response with user, cnonce and digest.
 */
public class AuthenticateCommand extends AbstractCommand {
	private final String user;
	private final String cnonce;
	private final String digest;

	/**
	 * Challenge phase of Authenticate.
	 *
	 * @param id
	 */
	public AuthenticateCommand(long id) {
		super(id);
		user = null;
		cnonce = null;
		digest = null;
	}

	/**
	 * Response phase of Authenticate.
	 *
	 * @param id
	 * @param user
	 * @param realm
	 * @param pass
	 */
	public AuthenticateCommand(long id, String user, String realm, String pass) {
		super(id);
		this.user = user;

		// Generate a nonce.
		byte[] cnonceBytes = new byte[16];
		new SecureRandom().nextBytes(cnonceBytes);
		// 16 random bytes give a 24-character Base64 cnonce. NO_WRAP keeps it on one line for the
		// attribute.
		this.cnonce = Base64.encodeToString(cnonceBytes, Base64.NO_WRAP);

		// Calculate the digest.
		String concat = user + ":" + realm + ":" + pass + ":" + this.cnonce;
		byte[] digestBytes = sha256(concat);

		// The 32 SHA-256 bytes encode to 44 Base64 characters.
		this.digest = Base64.encodeToString(digestBytes, Base64.NO_WRAP);
	}

	// true for the response phase, false for the challenge phase
	public boolean phaseResponse() {
		// The phase depends only on user, so the response constructor given a null user serializes
		// as a challenge.
		if (user != null)
			return true;

		return false;
	}

	/**
	 * Compute SHA-256 digest from the supplied concatenated string.
	 * 
	 * @param data
	 *            String to be digested.
	 * @return Digest bytes, or null if SHA-256 is unavailable.
	 */
	private static byte[] sha256(String data) {
		MessageDigest mdigest;
		try {
			mdigest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}

		mdigest.reset();
		// getBytes uses the platform default charset.
		return mdigest.digest(data.getBytes());
	}

	/*
	 * Challenge phase:
	 * <Authenticate phase="challenge" useHash="sha256" />
	 * Response phase:
	 * <Authenticate phase="response" user="..." cnonce="..." digest="..." />
	 */
	@Override
	protected void onCreateBody(XmlSerializer xmlSer) throws IOException {
		xmlSer.startTag("", "Authenticate");

		if (!phaseResponse()) { // challenge phase
			xmlSer.attribute("", "phase", "challenge");
			xmlSer.attribute("", "useHash", "sha256");
		} else { // response phase
			xmlSer.attribute("", "phase", "response");
			xmlSer.attribute("", "user", user);
			xmlSer.attribute("", "cnonce", cnonce);
			xmlSer.attribute("", "digest", digest);
		}

		xmlSer.endTag("", "Authenticate");
	}
}
