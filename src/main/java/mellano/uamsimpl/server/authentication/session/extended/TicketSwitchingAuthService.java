package mellano.uamsimpl.server.authentication.session.extended;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.server.authentication.session.base.AuthenticationService;
import mellano.uamsimpl.shared.utils.Base16;

import java.security.SecureRandom;
import java.util.Properties;

/**
 * Generates session names from random IDs, turned into tickets by the configured generator. It
 * retries until no existing session has the name.
 */
public class TicketSwitchingAuthService extends AuthenticationService 
{

    // random name generation parameters
    public static final String PN_RANDOM_PROVIDER_NAME =
        "authentication.session.random.provider";
    /**
     * Null means no provider is named, so SecureRandom picks the first installed provider that
     * offers the algorithm.
     */
    protected static String DEFAULT_RANDOM_PROVIDER = null;
    public static final String PN_RANDOM_ALGORITHM_PN =
        "authentication.session.random.algorithm";
    protected static String DEFAULT_RANDOM_ALGORITHM = "SHA1PRNG";
    public static final String PN_SEED_LENGTH =
        "authentication.session.random.seedlength";
    /**
     * Number of seed bytes drawn through generateSeed in init.
     */
    protected static int DEFAULT_SEED_LENGTH = 4;
    public static final String PN_RANDOM_LENGTH =
        "authentication.session.random.length";
    /**
     * Number of random bytes per session ID. With Base16 at two characters per byte, 16 bytes give
     * a 32-character "sid".
     */
    protected static int DEFAULT_RANDOM_LENGTH = 16;

    protected SecureRandom  randomGen = null;
    protected int           randomLength;
    protected UamsTicketHelper tHelper = null;
    protected SessionTicketInfoGenerator infoGen = null;

    public TicketSwitchingAuthService() throws UamsException {
        super();
        init();
    }

    protected void init() throws UamsException
    {
        // Loading the class runs its static initialization before SecureRandom.getInstance below,
        // so any provider it registers is available by name.
        try {
            // load the crypto system class to
            // load and initialize provider
            Class.forName(
                "mellano.uamsimpl.crypto.CryptoSystem"
            );
        }
        catch (Exception e) {
            String errorMessage = UamsException.getNestedMessage(
                 "Initialization failure: ", e);
            System.out.println(errorMessage);
			throw new UamsOperationException(errorMessage);
        }

        // initialize randomizing utilities
        randomLength = UamsSystem.getPropertyInt(PN_RANDOM_LENGTH,
             DEFAULT_RANDOM_LENGTH);
        String randomProvider = UamsSystem.getProperty(
              PN_RANDOM_PROVIDER_NAME, DEFAULT_RANDOM_PROVIDER);
        String randomAlgorithm = UamsSystem.getProperty(
              PN_RANDOM_ALGORITHM_PN, DEFAULT_RANDOM_ALGORITHM);
        // initialize random generator
        try {
            if (randomProvider == null) {
                randomGen = SecureRandom.getInstance(randomAlgorithm);
            }
            else {
                randomGen = SecureRandom.getInstance(randomAlgorithm,
                             randomProvider);
            }
        }
        catch (Exception e) {
            String errorMessage = UamsException.getNestedMessage(
                 "ReplacedTicketsSessionAuth: failed to get "+
                 randomAlgorithm+"/"+randomProvider+
                 " randomizing.", e);
             System.out.println(errorMessage);
			throw new UamsOperationException(errorMessage);
        }
		// Next, seed random generator
		int seedLength =
		      UamsSystem.getPropertyInt(
                   PN_SEED_LENGTH,
                   DEFAULT_SEED_LENGTH
              );
		// Drawing output first makes the generator seed itself, so setSeed then adds to that
		// seed rather than replacing it. This call mixes in seedLength extra bytes.
		randomGen.nextBytes(new byte[1]);
		randomGen.setSeed(randomGen.generateSeed(seedLength));
        tHelper = UamsAuthentication.getTicketHelper(m_secret);
        infoGen = SessionTicketInfoGenerator.getGenerator();
    }

    protected String generateSessionName(
      String authProtName,
      UamsPropertiesReader sessProperties,
      UamsAuthenticationContext authResultInfo
    )
    {
        byte[]     newSessNameRaw      = new byte[randomLength];
        String     newSessName         = null;
        Object     newTicket           = null;
        Object     newTicketAsBytes    = null;
        Properties infoProps = new Properties();
        // ----- build-up info properties -------
        // note this version supports the user ID property only
        // "uid" is absent when authenticate had a null subject id
        if (sessProperties.getProperty("uid") != null)
            infoProps.setProperty(
                    "uid",
                    (String)sessProperties.getProperty("uid"));
        // Each pass draws fresh bytes and overwrites "sid". A pass ends when the candidate name
        // matches no existing session.
        for(;;) {
            // ----- generate ticket -------
			// generate random ID
            randomGen.nextBytes(newSessNameRaw);
            // set it as session ID property
            infoProps.setProperty("sid", Base16.encode(newSessNameRaw));
            // instantiate informational object and serialize
            // it to ticket string
            try {
                // A generator or wrap failure is not retried; it is turned into an Error.
                SessionTicketInfo ticketInfo =
                    infoGen.getInstance(infoProps);
                newSessName =
                    tHelper.wrap(null, ticketInfo.toByteArray());
            } catch (Exception e) {
                String errorMessage =
                    UamsException.getNestedMessage(
                        "generateSessionName: wrap() failed: ", e);
                System.out.println(errorMessage);
                throw new Error(errorMessage);
            }
            try {
                // Any exception from the lookup ends the loop, not only "not found", and the
                // candidate name is returned.
                sessionService.getSession(null, newSessName);
            }
            catch (Exception e) {
                // an exception means no session has this name,
                // so the generated name is free to use
                break;
            }
        }
        return newSessName;
    }

}
