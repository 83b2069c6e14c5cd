package rcf.host;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;

/**
 * Test helper: runs a JUnit 4 test class inside the headless runtime of EclipseHost, loaded
 * there again so that it reaches the plug-in bundle.
 */
public class EclipseRunner extends Runner {

	private Runner runner = null;

	public EclipseRunner(Class<?> testClass) throws Exception {
		runner = new BlockJUnit4ClassRunner(EclipseHost.start().loadClass(testClass.getName()));
	}

	public Description getDescription() {
		return runner.getDescription();
	}

	public void run(RunNotifier notifier) {
		runner.run(notifier);
	}
}
