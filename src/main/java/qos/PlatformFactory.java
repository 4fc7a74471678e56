package qos;

/**
 * Platform factory.
 */
public abstract class PlatformFactory {
  /**
   * Create accelerator.
   * @param type Platform type
   * @return Accelerator
   */
  public static ReportSession createAccelerator(int type) {
    InfoProvider platform = PlatformFactory.createPlatform(type);
    TouchLogger.info("createAccelerator type:" + type);
    // Returns null for any type createPlatform does not recognise.
    return platform == null ? null : platform.createAccelerator();
  }

  /**
   * Create speed tester.
   * @param type Platform type
   * @return Speed Tester
   */
  public static ExportTarget createSpeedTester(int type) {
    InfoProvider platform = PlatformFactory.createPlatform(type);
    TouchLogger.info("createDgnSpeedTester type:" + type);
    return platform == null ? null : platform.createSpeedTester();
  }

  public static InfoProvider createPlatform(int type) {
    TouchLogger.info("createPlatform type:" + type);
    // Capping below 10000 keeps type / 100 under 100, so a combined type has exactly two single
    // codes.
    if (type >= 10000) {
      return null;
    }
    if (type < 100) {
      switch (type) {
        case 1:
        case 2:
        case 3:
        case 5:
        case 6:
          return new ComponentProvider();
        case 4:
          return new AlternateProvider();
        default:
          // Codes not listed, including 0, yield null.
          return null;
      }
    } else {
      // Combined type: the part above the last two digits and the last two digits each name a platform.
      InfoProvider head = PlatformFactory.createPlatform(type / 100);
      InfoProvider tail = PlatformFactory.createPlatform(type % 100);
      // Either half may be null, e.g. 107 gives head ComponentProvider and tail null.
      return new ConfigPair(head, tail);
    }
  }
}
