package hk.gov.dranetor.common.utils;

/**
 * Utility for RESTful service. 
 */
public class RestfulUtils extends RestfulUtilsBase {
}
