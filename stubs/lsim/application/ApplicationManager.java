// Stand-in for the LSim host's ApplicationManager: the storage managers only name the type.
package lsim.application;

public interface ApplicationManager {
}
