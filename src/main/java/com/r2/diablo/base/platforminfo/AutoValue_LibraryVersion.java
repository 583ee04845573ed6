/*
 * An immutable value holding a library name and a version, with equality and hashing over both
 * fields. equals accepts any LibraryVersion and compares through that object's getters.
 */
package com.r2.diablo.base.platforminfo;

public final class AutoValue_LibraryVersion extends LibraryVersion {

  private final String libraryName;
  private final String version;

  public AutoValue_LibraryVersion(
      String libraryName,
      String version) {
    // Both fields are rejected here when null, which lets equals and hashCode call methods on them
    // without null checks.
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  public String getLibraryName() {
    return libraryName;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public String toString() {
    return "LibraryVersion{"
        + "libraryName=" + libraryName
        + ", version=" + version
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any LibraryVersion subclass can compare equal. The comparison uses the other object's
    // getters, not its fields.
    if (o instanceof LibraryVersion) {
      LibraryVersion that = (LibraryVersion) o;
      return (this.libraryName.equals(that.getLibraryName()))
           && (this.version.equals(that.getVersion()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the two field hashes in a fixed order using the same multiplier, and int overflow
    // simply wraps. Because only the fields that equals compares are used, equal values give equal
    // hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= libraryName.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    return h$;
  }

}
