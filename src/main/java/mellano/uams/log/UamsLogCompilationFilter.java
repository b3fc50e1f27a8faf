package mellano.uams.log;

// Helper class to define the compilation sensitivity filter
public final class UamsLogCompilationFilter
{
	// define the current compilation filter

	public static final int COMPILATION_FILTER_SEVERITY = 0x17E7;
	/**
	 * All 32 bits are set, so every facility passes, including undefined ones.
	 */
	public static final int COMPILATION_FILTER_FACILITY = 0xFFFFFFFF;
}
