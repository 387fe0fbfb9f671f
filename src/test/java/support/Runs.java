package support;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.opendse.model.Specification;
import net.sf.opendse.optimization.ImplementationWrapper;

import org.opt4j.core.Individual;
import org.opt4j.core.IndividualFactory;
import org.opt4j.core.Objective;
import org.opt4j.core.config.ModuleAutoFinder;
import org.opt4j.core.config.ModuleLoader;
import org.opt4j.core.config.ModuleRegister;
import org.opt4j.core.optimizer.Archive;
import org.opt4j.core.optimizer.IndividualCompleter;
import org.opt4j.core.optimizer.TerminationException;
import org.opt4j.core.start.Opt4JTask;

/**
 * Runs configurations through Opt4J, as its launcher does.
 */
public class Runs {

	/**
	 * Returns the modules of a configuration file.
	 */
	public static List<Module> load(String configuration) {
		// The modules are copied into a modifiable list, so tests can remove and reinsert modules,
		// as the energy reordering does.
		return new ArrayList<>(new ModuleLoader(new ModuleRegister(new ModuleAutoFinder())).load(configuration));
	}

	/**
	 * Returns the module of the class in the list.
	 */
	public static <M extends Module> M module(Collection<Module> modules, Class<M> moduleClass) {
		// This returns the first module that is an instance of the class, including subclasses.
		for (Module module : modules) {
			if (moduleClass.isInstance(module)) {
				return moduleClass.cast(module);
			}
		}
		throw new AssertionError("no module " + moduleClass.getName());
	}

	/**
	 * Runs the optimization and returns the individuals of the final archive.
	 */
	public static List<Individual> run(Collection<Module> modules) {
		Opt4JTask task = new Opt4JTask(false);
		task.init(modules);
		try {
			task.execute();
			// The archive is copied before the finally block closes the task.
			return new ArrayList<>(task.getInstance(Archive.class));
		} catch (Exception e) {
			// Any exception of the run fails the test as an AssertionError, so callers need not
			// declare it.
			throw new AssertionError(e);
		} finally {
			task.close();
		}
	}

	/**
	 * Creates, decodes and evaluates {@code count} individuals with the
	 * modules, as the optimizer does with new individuals.
	 */
	public static List<Individual> complete(Collection<Module> modules, int count) {
		// A new injector per call means singleton bindings, such as the encoding, are created anew
		// and not shared with other calls.
		Injector injector = Guice.createInjector(modules);
		IndividualFactory factory = injector.getInstance(IndividualFactory.class);
		List<Individual> result = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			result.add(factory.create());
		}
		try {
			// All individuals are decoded and evaluated in one batch, as the optimizer does.
			injector.getInstance(IndividualCompleter.class).complete(result);
		} catch (TerminationException e) {
			throw new AssertionError(e);
		}
		return result;
	}

	/**
	 * This assumes the phenotype is an ImplementationWrapper; any other phenotype throws a
	 * ClassCastException.
	 */
	public static Specification implementation(Individual individual) {
		return ((ImplementationWrapper) individual.getPhenotype()).getImplementation();
	}

	/**
	 * Returns the value of the objective with the name, {@code null} if it is
	 * infeasible.
	 */
	public static Double value(Individual individual, String objectiveName) {
		// The first objective with the name wins. A missing name fails with an AssertionError,
		// unlike an infeasible individual, which gives null.
		for (Objective objective : individual.getObjectives().getKeys()) {
			if (objective.getName().equals(objectiveName)) {
				return individual.getObjectives().get(objective).getDouble();
			}
		}
		throw new AssertionError("no objective " + objectiveName);
	}
}
