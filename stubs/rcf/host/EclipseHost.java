package rcf.host;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

import rcf.utils.GlobalConfig;

/**
 * Stand-in for the Eclipse IDE: starts a headless Eclipse runtime with the platform bundles of
 * target/dependency, installs target/classes as the plug-in bundle and runs code of
 * target/test-classes inside it, e.g. java -cp 'target/test-classes:target/dependency/*'
 * rcf.host.EclipseHost rcf.host.Example
 */
public class EclipseHost {

	private static ClassLoader loader = null;

	public static void main(String[] args) throws Exception {
		start().loadClass(args[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		System.exit(0);
	}

	/**
	 * Starts the runtime once and gives a loader over target/test-classes whose parent is the
	 * plug-in bundle's; the workspace is saved when the JVM exits.
	 */
	public static synchronized ClassLoader start() throws Exception {
		if (loader != null)
			return loader;
		File target = new File("target").getAbsoluteFile();
		StringBuilder bundles = new StringBuilder();
		for (File jar : new File(target, "dependency").listFiles()) {
			String name = jar.getName();
			if (name.startsWith("org.eclipse.osgi-"))
				continue;
			String start = name.startsWith("org.eclipse.equinox.common-") || name.startsWith("org.apache.felix.scr-") ? "@2:start"
					: name.startsWith("org.eclipse.core.runtime-") ? "@start" : "";
			bundles.append("reference:file:").append(jar).append(start).append(',');
		}
		bundles.append("reference:file:").append(new File(target, "classes")).append('/');
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.bundles", bundles.toString());
		properties.put("eclipse.ignoreApp", "true");
		properties.put("osgi.noShutdown", "true");
		properties.put("osgi.clean", "true");
		properties.put("osgi.instance.area", new File(GlobalConfig.rootdir).toURI().toString());
		properties.put("osgi.configuration.area", new File(target, "configuration").toURI().toString());
		// Test classes must come from the loader below, so the class path is reached only for JUnit
		// and the JDK's serialisation accessors.
		properties.put("osgi.parentClassloader", "app");
		properties.put("osgi.compatibility.bootdelegation", "false");
		properties.put("osgi.context.bootdelegation", "false");
		properties.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,org.hamcrest.*,jdk.internal.reflect");
		EclipseStarter.setInitialProperties(properties);
		Bundle plugin = null;
		for (Bundle bundle : EclipseStarter.startup(new String[0], null).getBundles())
			if ("rcf".equals(bundle.getSymbolicName()))
				plugin = bundle;
		plugin.start();
		loader = new URLClassLoader(new URL[] { new File(target, "test-classes").toURI().toURL() },
				plugin.adapt(BundleWiring.class).getClassLoader());
		loader.loadClass(EclipseHost.class.getName()).getMethod("prepare").invoke(null);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				loader.loadClass(EclipseHost.class.getName()).getMethod("save").invoke(null);
				EclipseStarter.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		return loader;
	}

	/**
	 * Runs inside the runtime: makes the store's folders and the Java project when missing.
	 */
	public static void prepare() throws Exception {
		new File(GlobalConfig.db_folder, "changes").mkdirs();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(GlobalConfig.projectName);
		if (!project.exists()) {
			project.create(null);
			project.open(null);
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			project.setDescription(description, null);
		}
		project.open(null);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	public static void save() throws Exception {
		ResourcesPlugin.getWorkspace().save(true, null);
	}
}
