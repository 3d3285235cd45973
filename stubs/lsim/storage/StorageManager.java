// Stand-in for the LSim host's StorageManager interface: only the members this project calls.
package lsim.storage;

import lsim.application.ApplicationManager;

public interface StorageManager {
	ApplicationManager startApplication(String ref);

	void sendResult(String id, String resultSummary, Object result);
}
