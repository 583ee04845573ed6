// Stand-in for the mtop SDK's config listener (obfuscated name mtopsdk.config.b, not served by any
// registry): it would take the SDK's switches from the remote config service, which isn't here.
package mtopsdk.config;

public class b {
}
