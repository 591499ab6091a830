/*
 * Singleton that loads a Post by id through the shared DAO session of the platform's current
 * control.
 */
package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Post;

/**
 * 岗位
 */
public class PostControl {

    private static final PostControl INSTANCE = new PostControl();

    private PostControl() {
    }

    public static PostControl getInstance() {
        return INSTANCE;
    }

    public Post getPost(long id) throws Exception {
        return (Post) FSConfig.getInstance().getControl().getSession().load(Post.TABLE_MAPPER, id);
    }
}
