/*
 * Maps integer reject codes, which say why a client method call was refused, to display strings.
 * The constants group the codes by hundreds: common refusals in the 7100s, property problems in
 * the 7400s and argument problems in the 7500s, with NOT_SET outside all groups.
 * getMethodRejectString is the single lookup; it switches on the code and falls back to a text
 * built from the number for anything without its own case.
 */
package eu.quamera.baxi.client;

/**
 * Class holding the static information about error methods and a method to
 * retrieve the information for a specified method
 * 
 */
public class MethodReject {

  /**
   * NOT_SET is -1, outside every group, and has no case in the lookup, so
   * getMethodRejectString(NOT_SET) returns the fallback text.
   */
  static final int NOT_SET = -1;

  // Common return codes
  static final int PROCESSING_PREVIOUS_COMMAND = 7100;
  /**
   * Case labels need compile-time constants, which these literal-initialised static finals are;
   * giving two constants the same value would make the switch fail to compile with a duplicate
   * label.
   */
  static final int UNABLE_TO_PROCESS = 7101;
  static final int ALREADY_OPEN = 7102;
  static final int NOT_ACTIVE = 7103;
  static final int TERMINAL_BUSY_ADM = 7104;

  // Return codes related to properties settable through API
  static final int PROPERTIES = 7400;
  /**
   * PROPERTIES at 7400 heads this block but has no case of its own, so looking it up gives
   * "Unknown method reject:7400"; the individual property codes start at 7401.
   */
  static final int PROPERTY_LOG_FILE_PREFIX = 7401;
  static final int PROPERTY_LOG_FILE_PATH = 7402;
  static final int PROPERTY_HOST_IP_ADDRESS = 7403;
  static final int PROPERTY_VENDOR_INFO_EXTENDED = 7404;
  static final int PROPERTY_TRACE_LEVEL = 7405;
  static final int PROPERTY_BAUD_RATE = 7406;
  static final int PROPERTY_COM_PORT = 7407;
  static final int PROPERTY_HOST_PORT = 7408;
  static final int PROPERTY_INDICATE_EOT_TRANSACTION = 7409;
  static final int PROPERTY_CUTTER_SUPPORT = 7410;
  static final int PROPERTY_PRINTER_WIDTH = 7411;
  static final int PROPERTY_DISPLAY_WIDTH = 7412;
  static final int PROPERTY_POWER_CYCLE_CHECK = 7413;
  static final int PROPERTY_TID_SUPERVISION = 7414;
  static final int PROPERTY_AUTO_GET_CUSTOMER_INFO = 7415;
  static final int PROPERTY_DEVICE_STRING = 7416;
  /**
   * Numbering skips from 7416 to 7420; no constant here uses 7417 to 7419, so those values also
   * take the fallback text.
   */
  static final int PROPERTY_TERMINAL_READY = 7420;
  static final int PROPERTY_DISPLAY_ID = 7421;
  static final int PROPERTY_EXTENDED_LOCALMODE = 7422;
  static final int PROPERTY_MSG_ROUTER_IP_ADDRESS = 7423;
  static final int PROPERTY_MSG_ROUTER_ON = 7424;
  static final int PROPERTY_MSG_ROUTER_PORT = 7425;
  static final int PROPERTY_DO_NOT_SPLIT_DISPLAY_TEXT = 7426;

  // Return codes related to argument of API command
  static final int ARG = 7500;
  /**
   * Same pattern as the property block: ARG at 7500 is a heading value with no case, and the
   * specific argument codes count up from 7501.
   */
  static final int ARG_ONLY_TRACK_2_SUPPORT = 7501;
  static final int ARG_INVALID_TRACK_LENGTH = 7502;
  static final int ARG_TRANSFER_AMOUNT_INVALID_TYPE = 7503;
  static final int ARG_TRANSFER_AMOUNT_DATA_TOO_LONG = 7504;
  static final int ARG_TRANSFER_AMOUNT_ART_DETAILS_TOO_LONG = 7505;
  static final int ARG_INVALID_OPERID = 7506;
  static final int ARG_INVALID_ADMIN_CODE = 7507;
  static final int ARG_TLD_UNKNOWN_TYPE = 7508;
  static final int ARG_TLD_BAD_FIELD_VALUE = 7509;
  static final int ARG_TLD_COULD_NOT_BUILD = 7510;

  static final int ARG_TRANSFER_AMOUNT_PCC_TOO_LONG = 7511;
  static final int ARG_TRANSFER_AMOUNT_PCC_NOT_ALPHA_NUMERIC = 7512;

  static final int ARG_TRANSFER_AMOUNT_AUTHCODE_TOO_LONG = 7513;
  static final int ARG_TRANSFER_AMOUNT_AUTHCODE_NOT_ALPHA_NUMERIC = 7514;

  /**
   * Package and subclass callers pass any int and always get a non-null string back, with no state
   * kept between calls; for example 7403 returns "PROPERTY_HOST_IP_ADDRESS" and 7400 returns
   * "Unknown method reject:7400".
   */
  protected static String getMethodRejectString(int methodRejectCode) {
    // Every branch, the default included, overwrites this starting value, so it is never what gets
    // returned.
    String methodRejectStr = "";

    switch (methodRejectCode) {

      case PROCESSING_PREVIOUS_COMMAND:
        methodRejectStr = "PROCESSING_PREVIOUS_COMMAND";
        break;
      case UNABLE_TO_PROCESS:
        methodRejectStr = "UNABLE_TO_PROCESS";
        break;
      case ALREADY_OPEN:
        methodRejectStr = "ALREADY_OPEN";
        break;
      case NOT_ACTIVE:
        // Most labels repeat the constant's name; NOT_ACTIVE and TERMINAL_BUSY_ADM instead return
        // text with spaces and punctuation, so callers matching on the returned text must use
        // these exact forms.
        methodRejectStr = "NOT ACTIVE";
        break;
      case TERMINAL_BUSY_ADM:
        methodRejectStr = "TERMINAL BUSY, ADM.";
        break;
      // Each case ends in break; dropping one would let control fall into the next case and return
      // that case's label instead.
      case PROPERTY_LOG_FILE_PREFIX:
        methodRejectStr = "PROPERTY_LOG_FILE_PREFIX";
        break;
      case PROPERTY_LOG_FILE_PATH:
        methodRejectStr = "PROPERTY_LOG_FILE_PATH";
        break;
      case PROPERTY_HOST_IP_ADDRESS:
        methodRejectStr = "PROPERTY_HOST_IP_ADDRESS";
        break;
      case PROPERTY_VENDOR_INFO_EXTENDED:
        methodRejectStr = "PROPERTY_VENDOR_INFO_EXTENDED";
        break;
      case PROPERTY_TRACE_LEVEL:
        methodRejectStr = "PROPERTY_TRACE_LEVEL";
        break;
      case PROPERTY_BAUD_RATE:
        methodRejectStr = "PROPERTY_BAUD_RATE";
        break;
      case PROPERTY_COM_PORT:
        methodRejectStr = "PROPERTY_COM_PORT";
        break;
      case PROPERTY_HOST_PORT:
        methodRejectStr = "PROPERTY_HOST_PORT";
        break;
      case PROPERTY_INDICATE_EOT_TRANSACTION:
        methodRejectStr = "PROPERTY_INDICATE_EOT_TRANSACTION";
        break;
      case PROPERTY_CUTTER_SUPPORT:
        methodRejectStr = "PROPERTY_CUTTER_SUPPORT";
        break;
      case PROPERTY_PRINTER_WIDTH:
        methodRejectStr = "PROPERTY_PRINTER_WIDTH";
        break;
      case PROPERTY_DISPLAY_WIDTH:
        methodRejectStr = "PROPERTY_DISPLAY_WIDTH";
        break;
      case PROPERTY_POWER_CYCLE_CHECK:
        methodRejectStr = "PROPERTY_POWER_CYCLE_CHECK";
        break;
      case PROPERTY_TID_SUPERVISION:
        methodRejectStr = "PROPERTY_TID_SUPERVISION";
        break;
      case PROPERTY_AUTO_GET_CUSTOMER_INFO:
        methodRejectStr = "PROPERTY_AUTO_GET_CUSTOMER_INFO";
        break;
      case PROPERTY_TERMINAL_READY:
        methodRejectStr = "PROPERTY_TERMINAL_READY";
        break;
      case ARG_ONLY_TRACK_2_SUPPORT:
        methodRejectStr = "ARG_ONLY_TRACK_2_SUPPORT";
        break;
      case ARG_INVALID_TRACK_LENGTH:
        methodRejectStr = "ARG_INVALID_TRACK_LENGTH";
        break;
      case ARG_TRANSFER_AMOUNT_INVALID_TYPE:
        methodRejectStr = "ARG_TRANSFER_AMOUNT_INVALID_TYPE";
        break;
      case ARG_TRANSFER_AMOUNT_DATA_TOO_LONG:
        methodRejectStr = "ARG_TRANSFER_AMOUNT_DATA_TOO_LONG";
        break;
      case ARG_TRANSFER_AMOUNT_ART_DETAILS_TOO_LONG:
        methodRejectStr = "ARG_TRANSFER_AMOUNT_ART_DETAILS_TOO_LONG";
        break;
      case ARG_INVALID_OPERID:
        methodRejectStr = "ARG_INVALID_OPERID";
        break;
      case ARG_INVALID_ADMIN_CODE:
        methodRejectStr = "ARG_INVALID_ADMIN_CODE";
        break;
      case ARG_TLD_UNKNOWN_TYPE:
        methodRejectStr = "ARG_TLD_UNKNOWN_TYPE";
        break;
      case ARG_TLD_BAD_FIELD_VALUE:
        methodRejectStr = "ARG_TLD_BAD_FIELD_VALUE";
        break;
      case ARG_TLD_COULD_NOT_BUILD:
        methodRejectStr = "ARG_TLD_COULD_NOT_BUILD";
        break;
      case ARG_TRANSFER_AMOUNT_PCC_TOO_LONG:
        methodRejectStr = "ARG_TRANSFER_AMOUNT_PCC_TOO_LONG";
        break;
      case ARG_TRANSFER_AMOUNT_PCC_NOT_ALPHA_NUMERIC:
        methodRejectStr = "ARG_TRANSFER_AMOUNT_PCC_NOT_ALPHA_NUMERIC";
        break;
      default:
        // Any code not listed lands here, negatives included; Integer.toString keeps the sign and
        // there is no space after the colon, so -1 gives "Unknown method reject:-1" and 9999 gives
        // "Unknown method reject:9999".
        methodRejectStr = "Unknown method reject:" + Integer.toString(methodRejectCode);
        break;

    }
    // With a single return point, a new case only needs to assign methodRejectStr and break.
    return methodRejectStr;
  }
}
