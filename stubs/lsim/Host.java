// Stand-in for the LSim host's part: loads the storage manager named in args[0] and
// calls sendResult(experimentId, resultSummary, result) with args[1..3].
package lsim;

import lsim.storage.StorageManager;

public class Host {
	public static void main(String[] args) throws Exception {
		StorageManager storageManager = (StorageManager) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		storageManager.sendResult(args[1], args[2], args[3]);
	}
}
