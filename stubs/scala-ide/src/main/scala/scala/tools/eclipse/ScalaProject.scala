// Stand-in for the Scala IDE plug-in (org.scala-ide.sdt.core): a Scala project and its compiler settings.
package scala.tools.eclipse

import java.io.File
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files
import org.eclipse.core.resources.IProject
import org.eclipse.core.runtime.FileLocator
import org.osgi.framework.Bundle
import org.osgi.framework.FrameworkUtil
import org.osgi.framework.namespace.BundleNamespace
import org.osgi.framework.namespace.HostNamespace
import org.osgi.framework.wiring.BundleWiring
import scala.collection.JavaConverters._
import scala.collection.mutable.LinkedHashSet
import scala.tools.nsc.Settings

/** A workspace project seen as a Scala project. */
class ScalaProject(val underlying : IProject) {

	/** The project as the Java tools see it; this stand-in has no Java tooling, so it is the project itself. */
	def javaProject : IProject = underlying

	/**
	 * Puts the project's class path into the settings, if the filter takes the class path setting: the files of the
	 * plug-ins built on this one, of every bundle they depend on and of those bundles' fragments, and the project's
	 * output folder.
	 */
	def initializeCompilerSettings(settings : Settings, filter : Settings#Setting => Boolean) : Unit = {
		if (filter(settings.classpath)) {
			val bundles = new LinkedHashSet[Bundle]
			val wiring = FrameworkUtil.getBundle(getClass).adapt(classOf[BundleWiring])
			wiring.getProvidedWires(BundleNamespace.BUNDLE_NAMESPACE).asScala.foreach(w => addWithDependencies(w.getRequirer.getBundle, bundles))
			val paths = bundles.toSeq.map(b => FileLocator.getBundleFile(b).getAbsolutePath) ++ outputFolder
			settings.classpath.value = (settings.classpath.value +: paths).filter(_.nonEmpty).mkString(File.pathSeparator)
		}
	}

	/** The project's output folder, as the "output" entry of its .classpath names it ("bin" without one), if it is there. */
	private def outputFolder : Option[String] = Option(underlying.getLocation).flatMap { location =>
		val classpath = location.append(".classpath").toFile
		val text = if (classpath.isFile) new String(Files.readAllBytes(classpath.toPath), UTF_8) else ""
		val path = """<classpathentry[^>]*kind="output"[^>]*>""".r.findFirstIn(text).flatMap("""path="([^"]+)"""".r.findFirstMatchIn(_))
		Some(location.append(path.fold("bin")(_.group(1))).toFile).filter(_.isDirectory).map(_.getAbsolutePath)
	}

	private def addWithDependencies(bundle : Bundle, into : LinkedHashSet[Bundle]) : Unit = {
		val wiring = bundle.adapt(classOf[BundleWiring])
		if (wiring != null && into.add(bundle)) {
			wiring.getRequiredWires(null).asScala.foreach(w => addWithDependencies(w.getProvider.getBundle, into))
			// the fragments attached to it, which may hold its classes (org.eclipse.swt's are in its platform fragment)
			wiring.getProvidedWires(HostNamespace.HOST_NAMESPACE).asScala.foreach(w => into.add(w.getRequirer.getBundle))
		}
	}
}
