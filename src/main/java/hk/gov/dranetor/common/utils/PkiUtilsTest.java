/*
 * Runs PkiUtils key generation and encryption or decryption of single values and property files
 * from the console. main picks a mode from args[0]: "i" prompts for an operation number and then
 * each input, while d, e, k, p and q take every input as positional arguments. Each mode reads the
 * key file with PkiUtils.readKey before any encrypt or decrypt call, except key generation, which
 * only writes one. Property files are loaded and saved through PropertiesUtils.
 */
package hk.gov.dranetor.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Properties;

public class PkiUtilsTest {
	/**
	 * Signals only a usage error, so printUsage can end main quietly instead of with a stack
	 * trace.
	 */
	static class UsageException extends Exception {

		private static final long serialVersionUID = -8457652741018351139L;
	}

	public static void main(String[] args) throws Exception {
		try {
			// printUsage always throws, so with no arguments args[0] is never read; the catch
			// below swallows the exception.
			if (args.length==0) printUsage();
			String option = args[0];
			if ("i".equals(option)) {
				BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
				System.out.println();
				System.out.println("You could perform the following operations:");
				System.out.println("1. Generate key");
				System.out.println("2. Encrypt a value");
				System.out.println("3. Encrypt a property file");
				System.out.println("4. Decrypt a value");
				System.out.println("5. Decrypt a property file");
				System.out.println();
				System.out.print("Please choose the operation you want to perform: ");
				
				// A non-numeric reply makes parseInt throw NumberFormatException, which the catch
				// rethrows; a number outside 1 to 5 falls to the empty default and the program
				// exits silently.
				int choice = Integer.parseInt(input.readLine());
				
				switch (choice) {
				case 1:
					doGenKey(getKeyfile(input));
					break;
					
				case 2:
					doEncryptText(getKeyfile(input),getPropKey(input),getPlaintext(input));
					break;
				
				case 3:
					doEncryptProp(getKeyfile(input), getInputProp(input), getEncProp(input), getOutputProp(input));
					break;
					
				case 4:
					doDecryptText(getKeyfile(input),getPropKey(input),getCiphertext(input));
					break;
					
				case 5:
					doDecryptProp(getKeyfile(input), getInputProp(input), getOutputProp(input));
					break;
					
				default:
					;
				}

			}
			
			else if ("d".equals(option)) {
				// The same count check guards each mode, for example "d key.bin name text" gives
				// length 4. Any option other than i, d, e, k, p or q matches no branch, so nothing
				// happens.
				if (args.length!=4) printUsage();
				String keyfile = args[1];
				String passphrase = args[2];
				String value = args[3];
				doDecryptText(keyfile, passphrase, value);
			}
			else if ("e".equals(option)) {
				if (args.length!=4) printUsage();
				String keyfile = args[1];
				String passphrase = args[2];
				String value = args[3];
				doEncryptText(keyfile, passphrase, value);
			}
			else if ("k".equals(option)) {
				if (args.length!=2) printUsage();
				String keyfile = args[1];
				doGenKey(keyfile);
			}
			else if ("p".equals(option)) {
				if (args.length!=5) printUsage();
				String keyfile = args[1];
				String inputPropFile = args[2];
				String encPropFile = args[3];
				String outputPropFile = args[4];
				doEncryptProp(keyfile, inputPropFile, encPropFile, outputPropFile);
			}
			else if ("q".equals(option)) {
				if (args.length!=4) printUsage();
				String keyfile = args[1];
				String inputPropFile = args[2];
				String outputPropFile = args[3];
				doDecryptProp(keyfile, inputPropFile, outputPropFile);
			}
		}
		catch (Exception e) {
			// Only usage errors end quietly; I/O and crypto failures still leave main as
			// exceptions.
			if (e instanceof UsageException) {
				// ignore - just exit
			}
			else throw e;
		}
	}

	private static void printUsage() throws UsageException {
		String className = "PkiUtilsTest";
		System.out.println("usage: " + className + " <option> <parameters>");
		System.out.println("\t" + className + " d <keyfile> <property key name> <ciphertext>");
		System.out.println("\t" + className + " e <keyfile> <property key name> <message>");
		System.out.println("\t" + className + " k <keyfile>");
		System.out.println("\t" + className + " p <keyfile> <input property file> <encryption list> <output property file>");
		System.out.println("\t" + className + " q <keyfile> <input property file> <output property file>");
		throw new UsageException();
	}

	/**
	 * loadPropertiesFile already runs PkiUtils.decryptProperties on what it reads, and
	 * decryptProperties then runs again here with the key from the file.
	 */
	private static void doDecryptProp(String keyfile, String inputPropFile, String outputPropFile) throws IOException,
			GeneralSecurityException {
		PkiUtils.KeyIv key = PkiUtils.readKey(keyfile);
		Properties inputProperties = PropertiesUtils.loadPropertiesFile(inputPropFile);
		Properties outputProperties = PkiUtils.decryptProperties(inputProperties, key);
		PropertiesUtils.savePropertiesFile(outputProperties, outputPropFile);
	}

	private static void doEncryptProp(String keyfile, String inputPropFile, String encPropFile, String outputPropFile) throws IOException, GeneralSecurityException {
		PkiUtils.KeyIv key = PkiUtils.readKey(keyfile);
		Properties inputProperties = PropertiesUtils.loadPropertiesFile(inputPropFile);
		Properties outputProperties = null;
		// A null, empty or blank list path encrypts through the overload without a list; the
		// interactive prompt trims its reply, so an empty line takes this branch.
		if (encPropFile==null || "".equals(encPropFile.trim())) {
			outputProperties = PkiUtils.encryptProperties(inputProperties, key);
		}
		else {
			Properties encProp = PropertiesUtils.loadPropertiesFile(encPropFile);
			// Collects the values of ENC_LIST and of every key beginning "ENC_LIST." in sorted key
			// order. For example, ENC_LIST.1=db.password and ENC_LIST.2=mail.password give
			// [db.password, mail.password].
			List encList = PropertiesUtils.getProperties(encProp, "ENC_LIST");
			outputProperties = PkiUtils.encryptProperties(inputProperties, encList, key);
		}
		PropertiesUtils.savePropertiesFile(outputProperties, outputPropFile);
	}

	private static void doGenKey(String keyfile) throws Exception {
		PkiUtils.generateKey(keyfile);
	}

	private static void doEncryptText(String keyfile, String passphrase, String value) throws IOException,
			GeneralSecurityException {
		PkiUtils.KeyIv encKey = PkiUtils.readKey(keyfile);
		// The property key name typed or passed as an argument goes in as the passphrase argument
		// of encrypt; decrypt takes it the same way below.
		String text = PkiUtils.encrypt(encKey, passphrase, value);
		System.out.println(text);
	}

	private static void doDecryptText(String keyfile, String passphrase, String value) throws IOException,
	GeneralSecurityException {
		PkiUtils.KeyIv decKey = PkiUtils.readKey(keyfile);
		String text = PkiUtils.decrypt(decKey, passphrase, value);
		System.out.println(text);
	}


	/**
	 * At end of input readLine returns null, so trim throws NullPointerException, which main
	 * rethrows; the other prompt readers below behave the same.
	 */
	private static String getKeyfile(BufferedReader input) throws Exception {
		System.out.println();
		System.out.print("Please enter the key path: ");
		return input.readLine().trim();
	}

	private static String getPropKey(BufferedReader input) throws Exception {
		System.out.println();
		System.out.print("Please enter the property key name: ");
		return input.readLine().trim();
	}

	private static String getCiphertext(BufferedReader input) throws Exception {
		System.out.println();
		System.out.print("Please enter the ciphertext: ");
		return input.readLine().trim();
	}

	private static String getPlaintext(BufferedReader input) throws Exception {
		System.out.println();
		System.out.print("Please enter the plaintext: ");
		return input.readLine().trim();
	}

	private static String getInputProp(BufferedReader input) throws Exception {
		System.out.println();
		System.out.print("Please enter the input properties: ");
		return input.readLine().trim();
	}

	private static String getOutputProp(BufferedReader input) throws Exception {
		System.out.println();
		System.out.print("Please enter the output properties: ");
		return input.readLine().trim();
	}

	private static String getEncProp(BufferedReader input) throws Exception {
		System.out.println();
		System.out.print("Please enter the encryption list path (empty for all): ");
		return input.readLine().trim();
	}

}
