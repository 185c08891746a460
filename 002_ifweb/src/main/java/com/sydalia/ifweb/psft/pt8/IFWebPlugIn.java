package com.sydalia.ifweb.psft.pt8;

import com.sydalia.ifweb.psft.pt8.portal.DoOutputInvokeAspectPA;
import com.sydalia.ifweb.psft.pt8.psc.DoOutputInvokeAspect;
import com.sydalia.javaperf.aop.plugin.AOPPlugIn;
import com.sydalia.javaperf.plugin.AbstractPlugIn;
import com.sydalia.javaperf.plugin.PlugInClassLoaderExtension;

/**
 * The IFWeb Plug-In.
 */
public class IFWebPlugIn extends AbstractPlugIn {

	/**
	 * @see com.sydalia.javaperf.plugin.AbstractPlugIn#initialize()
	 */
	protected void initialize() throws Exception {

        // Adds the System ClassLoader to the plug-in class loader
        getPlugInContext().getPlugInClassLoader().addPlugInClassLoaderExtension(new PlugInClassLoaderExtension() {
           public ClassLoader getClassLoader() {
              return ClassLoader.getSystemClassLoader();
           }
        });

		// Register the Aspect classes with the AOP plug-in

        AOPPlugIn.getAOPPlugIn().registerInvokeAspect("com.sydalia.ifweb.psft.pt8.psc.DoOutputInvokeAspect", new DoOutputInvokeAspect());
        // Each registration key is the aspect's fully qualified class name. The compiler does not
        // check these strings, so update them if either class is renamed or moved.
        AOPPlugIn.getAOPPlugIn().registerInvokeAspect("com.sydalia.ifweb.psft.pt8.portal.DoOutputInvokeAspectPA", new DoOutputInvokeAspectPA());

	}
}
