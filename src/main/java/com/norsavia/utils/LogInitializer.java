/*
 * Configures log4j2 in code, either as a size-rolling log file or as standard-output logging, and
 * installs the result with Configurator.initialize. The file setup names its log after loggerName,
 * places it in the platform log directory when that exists and otherwise in the working directory,
 * and can attach one prebuilt appender to the root logger. Both setups build a root logger at INFO
 * with one pattern layout. Each public method builds and applies a whole configuration, so callers
 * pick one of them.
 */
package com.norsavia.utils;

import com.norsavia.common.PlatformSettings;

import java.io.File;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

public class LogInitializer
{
	public static void initalizeLog(String loggerName, int maxFilesToKeep)
	{
		// The default pattern writes the date and time, the level padded to five characters, the
		// message, a newline and then any exception.
		initalizeLog(loggerName, "%d{yyyy-MM-dd HH:mm:ss} %-5p: %m%n%ex", maxFilesToKeep, null);
	}

	public static void initalizeLog(String loggerName, String logPattern, int maxFilesToKeep, AbstractAppender extraAppender)
	{
		// Relative names resolve against the working directory. In the rolling pattern, %i becomes
		// the rollover index, so loggerName "server" gives server.log plus server.1.log,
		// server.2.log and so on.
		String defaultFileName = new File(loggerName + ".log").getAbsolutePath();
		String filePattern = new File(loggerName + ".%i.log").getAbsolutePath();

		// use the platform log directory when it exists
		File logDir = PlatformSettings.GetLogDirectory();
		// Both checks are needed because a plain file at that path exists but cannot hold the
		// logs, so the working-directory names are kept.
		if (logDir.exists() && logDir.isDirectory())
		{
			defaultFileName = new File(logDir, loggerName + ".log").getAbsolutePath();

			filePattern = new File(logDir, loggerName + ".%i.log").getAbsolutePath();
		}

		ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
		builder.setStatusLevel(Level.INFO);
		builder.setConfigurationName("DefaultRollingFileLogger");

		LayoutComponentBuilder layoutBuilder = builder.newLayout("PatternLayout")
			.addAttribute("pattern", logPattern);

		// The active file rolls once it reaches 5MB.
		ComponentBuilder<?> triggeringPolicy = builder.newComponent("Policies")
			.addComponent(builder.newComponent("SizeBasedTriggeringPolicy")
				.addAttribute("size", "5MB"));

		// DefaultRolloverStrategy max caps how many indexed files are kept, so maxFilesToKeep 3
		// keeps at most server.1.log to server.3.log beside server.log. immediateFlush writes each
		// event out as it is logged.
		AppenderComponentBuilder appenderBuilder = builder.newAppender("rolling", "RollingFile")
			.addAttribute("fileName", defaultFileName)
			.addAttribute("filePattern", filePattern)
			.addAttribute("immediateFlush", true)
			.addComponent(builder.newComponent("DefaultRolloverStrategy")
				.addAttribute("max", maxFilesToKeep))
			.add(layoutBuilder)
			.addComponent(triggeringPolicy);

		// Events below INFO stop at the root logger and never reach any appender.
		RootLoggerComponentBuilder rootLogger = builder.newRootLogger(Level.INFO);
		rootLogger.add(builder.newAppenderRef("rolling"));

		builder.add(rootLogger);
		builder.add(appenderBuilder);

		Configuration conf = builder.build();

		// The extra appender is an already built object rather than a builder component, so it can
		// only be attached to the built configuration. With Level.ALL it receives every event the
		// INFO root logger passes on.
		if (extraAppender != null)
		{
			conf.getRootLogger().addAppender(extraAppender, Level.ALL, null);
		}

		Configurator.initialize(conf);
	}

	public static void initConsoleLogging()
	{
		ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
		builder.setStatusLevel(Level.INFO);
		builder.setConfigurationName("DefaultLogger");

		// create a console appender
		AppenderComponentBuilder appenderBuilder = builder.newAppender("Console", "CONSOLE")
			.addAttribute("target", ConsoleAppender.Target.SYSTEM_OUT);
		// The layout uses the same pattern as the default file pattern, so console and file lines
		// look alike.
		appenderBuilder.add(builder.newLayout("PatternLayout")
			.addAttribute("pattern", "%d{yyyy-MM-dd HH:mm:ss} %-5p: %m%n%ex"));

		RootLoggerComponentBuilder rootLogger = builder.newRootLogger(Level.INFO);
		rootLogger.add(builder.newAppenderRef("Console"));

		builder.add(appenderBuilder);
		builder.add(rootLogger);

		Configuration conf = builder.build();

		Configurator.initialize(conf);
	}

}
