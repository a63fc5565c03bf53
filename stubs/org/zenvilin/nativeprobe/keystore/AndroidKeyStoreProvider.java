// Stand-in for the Android Keystore (the JCA provider "AndroidKeyStore" and its hardware key
// attestation), which Robolectric does not have. Runs that need it register it with install().
// It takes the KeyGenParameterSpec the app builds, makes a software EC or RSA key, keeps it under
// the spec's alias and gives it a chain of two certificates: a leaf over the key that carries the
// attestation challenge, signed by a software root. A spec without a challenge gets one
// self-signed certificate, as a key without attestation does.
package org.zenvilin.nativeprobe.keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.StrongBoxUnavailableException;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * A software imitation of the Android Keystore provider: generators keyed by "EC" and "RSA" turn a
 * KeyGenParameterSpec into a plain key pair and store it by alias in one map shared with the
 * KeyStore view. Attested keys are signed by one lazily made root, so their chain has two
 * certificates; keys without a challenge get one. Keys live only in memory until install()
 * replaces the provider.
 */
public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";
    /** The key attestation extension; its KeyDescription says "software" at both levels. */
    private static final String ATTESTATION = "1.3.6.1.4.1.11129.2.1.17";

    private final Map<String, KeyStore.PrivateKeyEntry> entries = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong(1);
    private KeyPair rootKey;
    private X509Certificate root;

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Stand-in Android Keystore with software keys");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override public Object newInstance(Object parameter) { return new Store(); }
        });
        for (String algorithm : new String[] { "EC", "RSA" }) {
            putService(new Service(this, "KeyPairGenerator", algorithm,
                    Generator.class.getName(), null, null) {
                @Override public Object newInstance(Object parameter) {
                    return new Generator(algorithm);
                }
            });
        }
    }

    /** Registers a fresh provider, holding no keys, in place of any earlier one. */
    public static void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private X509Certificate certificate(X500Name issuer, PrivateKey signer, String subject,
            PublicKey key, byte[] challenge, boolean authority) throws Exception {
        Date now = new Date();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer,
                BigInteger.valueOf(serial.getAndIncrement()), now,
                new Date(now.getTime() + 365L * 24 * 3600 * 1000), new X500Name(subject), key);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(authority));
        if (challenge != null) {
            ASN1EncodableVector description = new ASN1EncodableVector();
            description.add(new ASN1Integer(3));     // attestation version
            description.add(new ASN1Enumerated(0));  // attestation security level: software
            description.add(new ASN1Integer(4));     // keymaster version
            description.add(new ASN1Enumerated(0));  // keymaster security level: software
            description.add(new DEROctetString(challenge));
            description.add(new DEROctetString(new byte[0]));  // unique id
            description.add(new DERSequence());      // software-enforced authorizations
            description.add(new DERSequence());      // hardware-enforced authorizations
            builder.addExtension(new ASN1ObjectIdentifier(ATTESTATION), false,
                    new DERSequence(description));
        }
        String algorithm = "RSA".equals(signer.getAlgorithm())
                ? "SHA256withRSA" : "SHA256withECDSA";
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder(algorithm).build(signer)));
    }

    private synchronized void makeRoot() throws Exception {
        if (root != null) return;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        rootKey = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Stand-in Keystore Attestation Root");
        root = certificate(name, rootKey.getPrivate(), name.toString(), rootKey.getPublic(),
                null, true);
    }

    private final class Generator extends KeyPairGeneratorSpi {
        private final String algorithm;
        private KeyGenParameterSpec spec;

        Generator(String algorithm) { this.algorithm = algorithm; }

        @Override public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("needs a KeyGenParameterSpec");
        }

        @Override public void initialize(AlgorithmParameterSpec parameters, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(parameters instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("needs a KeyGenParameterSpec");
            }
            spec = (KeyGenParameterSpec) parameters;
        }

        @Override public KeyPair generateKeyPair() {
            if (spec == null) throw new IllegalStateException("not initialized");
            // Software keys only: there is no StrongBox here.
            if (spec.isStrongBoxBacked()) throw new StrongBoxUnavailableException();
            try {
                KeyPairGenerator software = KeyPairGenerator.getInstance(algorithm);
                software.initialize(spec.getAlgorithmParameterSpec());
                KeyPair pair = software.generateKeyPair();
                // The stub ignores the spec's certificate subject, serial number and validity
                // dates, which the real Keystore writes into the certificate; here the subject is
                // the alias, the serial comes from a counter and validity is one year.
                String subject = "CN=" + spec.getKeystoreAlias();
                byte[] challenge = spec.getAttestationChallenge();
                X509Certificate[] chain;
                if (challenge == null) {
                    chain = new X509Certificate[] { certificate(new X500Name(subject),
                            pair.getPrivate(), subject, pair.getPublic(), null, false) };
                } else {
                    makeRoot();
                    chain = new X509Certificate[] { certificate(X500Name.getInstance(
                            root.getSubjectX500Principal().getEncoded()), rootKey.getPrivate(),
                            subject, pair.getPublic(), challenge, false), root };
                }
                // Unlike real Keystore keys, whose private keys give no encoded form, this private
                // key is an ordinary exportable software key.
                entries.put(spec.getKeystoreAlias(),
                        new KeyStore.PrivateKeyEntry(pair.getPrivate(), chain));
                return pair;
            } catch (Exception e) {
                throw new ProviderException("key generation failed", e);
            }
        }
    }

    private final class Store extends KeyStoreSpi {
        /**
         * The stream and password are ignored, where the real Keystore rejects a non-null stream.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
        @Override public boolean engineContainsAlias(String a) { return entries.containsKey(a); }
        @Override public void engineDeleteEntry(String alias) { entries.remove(alias); }
        @Override public boolean engineIsKeyEntry(String a) { return entries.containsKey(a); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public Enumeration<String> engineAliases() {
            return Collections.enumeration(entries.keySet());
        }
        @Override public int engineSize() { return entries.size(); }
        /**
         * The real Keystore returns the entry's creation date; this stub gives null.
         */
        @Override public Date engineGetCreationDate(String alias) { return null; }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
            return entries.get(alias);
        }

        @Override public Key engineGetKey(String alias, char[] password) {
            KeyStore.PrivateKeyEntry entry = entries.get(alias);
            return entry == null ? null : entry.getPrivateKey();
        }

        @Override public Certificate engineGetCertificate(String alias) {
            KeyStore.PrivateKeyEntry entry = entries.get(alias);
            return entry == null ? null : entry.getCertificate();
        }

        @Override public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.PrivateKeyEntry entry = entries.get(alias);
            return entry == null ? null : entry.getCertificateChain();
        }

        // Keys come only from the generator; the app imports and saves nothing.
        @Override public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetCertificateEntry(String a, Certificate c) {
            throw new UnsupportedOperationException();
        }
        /**
         * This stub never finds an alias for a certificate.
         */
        @Override public String engineGetCertificateAlias(Certificate c) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
