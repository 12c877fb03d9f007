/*
 * Holds WAP gateway settings and turns the ones that are set into a single semicolon-delimited
 * parameter string.
 */
package org.obtebex.mobile.net;

import java.util.ArrayList;
import java.util.List;

import org.obtebex.mobile.util.text.Text;

public class WapDetails {

  private String gatewayIp, apn;
  private int port, sourcePort;
  private String wap2ServiceRecordUid;

  public String getGatewayIp() {
    return gatewayIp;
  }

  public void setGatewayIp(final String gatewayIp) {
    this.gatewayIp = gatewayIp;
  }

  public int getPort() {
    return port;
  }

  public void setPort(final int port) {
    this.port = port;
  }

  public int getSourcePort() {
    return sourcePort;
  }

  public void setSourcePort(final int sourcePort) {
    this.sourcePort = sourcePort;
  }

  public String getApn() {
    return apn;
  }

  public void setApn(final String apn) {
    this.apn = apn;
  }

  public String getWap2ServiceRecordUid() {
    return wap2ServiceRecordUid;
  }

  public void setWap2ServiceRecordUid(final String wap2ServiceRecordUid) {
    this.wap2ServiceRecordUid = wap2ServiceRecordUid;
  }

  /**
   * Skips strings that Text.isNull rejects and ports of zero or less, so unset fields leave no
   * entry. For example, gateway host g, port 9201, no APN and source port 0 give WapGatewayIP=g
   * and WAPGatewayPort=9201, joined with ';' by Text.getXDelimitedString.
   */
  public String buildWap1xParameterString() {
    final List local = new ArrayList();
    if (!Text.isNull(getGatewayIp())) {
      local.add("WapGatewayIP=" + getGatewayIp());
    }
    if (!Text.isNull(getApn())) {
      local.add("WapGatewayAPN=" + getApn());
    }
    if (getPort() > 0) {
      local.add("WAPGatewayPort=" + getPort());
    }
    if (getSourcePort() > 0) {
      local.add("WAPSourcePort=" + getSourcePort());
    }
    return Text.getXDelimitedString(";", local);
  }
}
