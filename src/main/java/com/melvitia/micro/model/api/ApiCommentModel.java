/*
 * A response whose data field holds a single CommentModel.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.CommentModel;
import com.melvitia.micro.model.ResponseModel;

public class ApiCommentModel extends ResponseModel {
  public CommentModel data;
}
