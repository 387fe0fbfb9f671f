/*
 * Applies one isolation scheme to the exploration. It replaces the routing encoding with a
 * no-routing one, plugs in an XY variable interpreter and publishes the scheme's XML string as a
 * constant for IsolationSchemeConfiguration. TileReservation and Exploration both switch
 * allocation to tile utilization and differ in whether tile reservation is itself explored. The
 * capacity-aware mapping manager is bound for every scheme.
 */
package modules;

import encoding.RoutingEncodingNone;
import encoding.isolation_schemes.AllocationEncodingTileUtilization;
import encoding.mapping.CapacityAwareMappingConstraintManager;

import exploration.InterpreterTileExploration;
import exploration.IsolationSchemeConfiguration;
import exploration.VariableClassOrderTileExploration;

import interpreter.InterpreterXY;

import net.sf.opendse.encoding.AllocationEncoding;
import net.sf.opendse.encoding.RoutingEncoding;
import net.sf.opendse.encoding.interpreter.InterpreterVariable;
import net.sf.opendse.encoding.mapping.MappingConstraintManagerDefault;
import net.sf.opendse.optimization.DesignSpaceExplorationModule;

import properties.ProcessorInvasicPropertyService;

/**
 * This module is responsible for applying the desired isolation scheme.
 *
 */
public class IsolationSchemesModule extends DesignSpaceExplorationModule {

	//xml strings are constants
	private static final String coreReservationName = ProcessorInvasicPropertyService.IsolationScheme.CoreReservation.getXmlName();
	private static final String coreSharingName = ProcessorInvasicPropertyService.IsolationScheme.CoreSharing.getXmlName();
	private static final String tileReservationName = ProcessorInvasicPropertyService.IsolationScheme.TileReservation.getXmlName();
		
	/**
	 * Three values reuse the XML names defined by ProcessorInvasicPropertyService.IsolationScheme;
	 * Exploration has its own literal string.
	 */
	public static enum ConfiguredScheme {
		CoreSharing(coreSharingName),
		CoreReservation(coreReservationName),
		TileReservation(tileReservationName),
		Exploration("exploration");
		
		/**
		 * Value handed to IsolationSchemeConfiguration through the isolationScheme constant.
		 */
		private String xmlString;
	
		private ConfiguredScheme(String xmlString) {
			this.xmlString = xmlString;
		}
		
		public String getXmlString() {return xmlString;}
	};
	//isolation scheme
	public ConfiguredScheme configuredScheme = ConfiguredScheme.TileReservation;
	
	
	public ConfiguredScheme getConfiguredScheme() {return configuredScheme;}

	public void setConfiguredScheme(ConfiguredScheme configuredScheme) {this.configuredScheme = configuredScheme;}
	
	
	@Override
	protected void config() {
		
		//do not use the default routing encoding
		bind(RoutingEncoding.class).to(RoutingEncodingNone.class);
		// With Exploration selected, InterpreterXY is rebound below, so the chain resolves
		// InterpreterVariable to InterpreterXY and then to InterpreterTileExploration.
		bind(InterpreterVariable.class).to(InterpreterXY.class);		
		
		//bind isolation scheme specific constant
		bindConstant("isolationScheme", IsolationSchemeConfiguration.class).to(configuredScheme.xmlString);
		//set in either case before evaluation
		bind(IsolationSchemeConfiguration.class).asEagerSingleton();
		
				
		// CoreSharing and CoreReservation match neither check, so this module binds no allocation
		// encoding for them.
		if(configuredScheme.equals(ConfiguredScheme.TileReservation)){
			bind(AllocationEncoding.class).to(AllocationEncodingTileUtilization.class);
			bindConstant("exploreTileReservation", AllocationEncodingTileUtilization.class).to(false);
			
		}
		
		if(configuredScheme.equals(ConfiguredScheme.Exploration)){
			bind(AllocationEncoding.class).to(AllocationEncodingTileUtilization.class);
			bindConstant("exploreTileReservation", AllocationEncodingTileUtilization.class).to(true);
			
			// Created eagerly at injector startup instead of on first use, like
			// IsolationSchemeConfiguration above.
			bind(VariableClassOrderTileExploration.class).asEagerSingleton();
			
			bind(InterpreterXY.class).to(InterpreterTileExploration.class);
		}
		
		//configure the mapping encoding constraints for all modes, also the non-reservationBased ones
		bind(MappingConstraintManagerDefault.class).to(CapacityAwareMappingConstraintManager.class);
	}

}
